/*
 * Draws a horizontal rating bar with a fixed number of evenly spaced tick marks and a thumb that
 * sits on the selected tick, and lets the user pick a tick by touch. The constructor loads the
 * drawables and reads the count and value attributes, then onSizeChanged computes tick and thumb
 * positions that onDraw paints. A touch maps to the nearest tick through setValueInner, which
 * notifies the listener and animates the thumb. The public setters change count or value directly
 * and reposition the thumb without animation, and an optional StateProvider can block touch input.
 */
package com.syrotro.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.syrotro.office.home.ui.R;

public class RatingSeekBar extends View {

    /**
     * Passed as a value, it hides the thumb because getThumbPositionByValue returns NaN for it.
     */
    public static final int NO_VALUE = -1;
    private static final String TAG = "RatingSeekBar";

    private final boolean log = false;

    private final Drawable thumb;
    /**
     * Half the wider of thumb and tick mark, rounded up, so a thumb or tick centered on the first
     * or last position is not clipped at the view edge.
     */
    private final int paddingHorizontal;
    private final Drawable progress;
    private final Drawable tickMark;

    @Nullable
    private StateProvider stateProvider;

    private int count;
    private int value;

    @Nullable
    private OnValueChangedListener listener;

    /**
     * X offset of the thumb center from the left padding edge; NaN means the thumb is not drawn.
     */
    private float thumbPosition;
    /**
     * X offset of each tick center from the left padding edge, one entry per rating step; stays
     * null until onSizeChanged runs.
     */
    private float[] tickMarkPosition;

    @Nullable
    private ValueAnimator thumbAnimator;

    @SuppressLint("ClickableViewAccessibility")
    public RatingSeekBar(Context context) {
        this(context, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    public RatingSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public RatingSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public RatingSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.thumb = context.getDrawable(R.drawable.rating_seekbar_thumb);
        this.progress = context.getDrawable(R.drawable.rating_seekbar_progress);
        this.tickMark = context.getDrawable(R.drawable.rating_seekbar_tick_mark);
        this.thumb.setBounds(0, 0, this.thumb.getIntrinsicWidth(), this.thumb.getIntrinsicHeight());
        this.tickMark.setBounds(0, 0, this.tickMark.getIntrinsicWidth(), this.tickMark.getIntrinsicHeight());
        // For example, a 25 px thumb and a 12 px tick give ceil(12.5) = 13 px on each side.
        this.paddingHorizontal = (int) Math.ceil(Math.max(this.thumb.getIntrinsicWidth(), this.tickMark.getIntrinsicWidth()) / 2f);

        int count = 6;
        int value = 0;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RatingSeekBar);
        int arrayCount = array.getIndexCount();
        for (int i=0 ; i<arrayCount ; ++i) {
            final int index = array.getIndex(i);
            if (index == R.styleable.RatingSeekBar_rating_count) {
                count = array.getInteger(index, count);
            } else if (index == R.styleable.RatingSeekBar_rating_value) {
                value = array.getInteger(index, value);
            }
        }
        array.recycle();

        this.count = count;
        this.value = value;

        setOnTouchListener(onTouchListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Everything below is drawn in progress coordinates, so tick and thumb positions need no
        // padding added.
        canvas.translate(paddingHorizontal, 0);
        progress.draw(canvas);
        final float centerY = getHeight() / 2f;
        canvas.translate(0, centerY);
        final float tickMarkCenterX = tickMark.getIntrinsicWidth() / 2f;
        final float tickMarkCenterY = tickMark.getIntrinsicHeight() / 2f;
        // Each tick is shifted by half its size so its center, not its corner, lands on the stored
        // position and the vertical center line.
        for (float tickMarkPos : tickMarkPosition) {
            final float tickMarkPosX = tickMarkPos - tickMarkCenterX;
            canvas.translate(tickMarkPosX, - tickMarkCenterY);
            tickMark.draw(canvas);
            canvas.translate(- tickMarkPosX, tickMarkCenterY);
        }
        if (!Float.isNaN(thumbPosition)) {
            final float thumbCenterX = thumb.getIntrinsicWidth() / 2f;
            final float thumbCenterY = thumb.getIntrinsicHeight() / 2f;
            final float thumbPosX = thumbPosition - thumbCenterX;
            canvas.translate(thumbPosX, - thumbCenterY);
            thumb.draw(canvas);
            canvas.translate(- thumbPosX, thumbCenterY);
        }
        canvas.translate(0, - centerY);
        canvas.translate(- paddingHorizontal, 0);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cancelMoveThumbAnimator();
        // The progress track fills the height and the width minus padding on both sides, and that
        // width is what ticks are spread over.
        progress.setBounds(0, 0, w - paddingHorizontal * 2, h);
        tickMarkPosition = calculateTickMarkPosition(progress.getBounds().width(), count);
        thumbPosition = getThumbPositionByValue();
    }

    public void setListener(@Nullable OnValueChangedListener listener) {
        this.listener = listener;
    }

    public void setRatingCount(int count) {
        cancelMoveThumbAnimator();
        if (this.count != count) {
            this.count = count;
            // Keeps value inside the new range; the listener is not notified of this change.
            if (this.value >= count) {
                this.value = count - 1;
            }
            // Uses the current view width; before layout this may be zero and onSizeChanged
            // recomputes the positions later.
            tickMarkPosition = calculateTickMarkPosition(getWidth() - paddingHorizontal * 2, count);
            thumbPosition = getThumbPositionByValue();
            invalidate();
        }
    }

    public void setRatingValue(int value) {
        cancelMoveThumbAnimator();
        // Only the upper bound is clamped, so NO_VALUE still passes through and hides the thumb.
        value = Math.min(value, count - 1);
        if (this.value != value) {
            this.value = value;
            thumbPosition = getThumbPositionByValue();
            invalidate();
            // fromUser is false here, unlike the touch path in setValueInner.
            notifyListener(false);
        }
    }

    public void setStateProvider(StateProvider stateProvider) {
        this.stateProvider = stateProvider;
    }

    private static float[] calculateTickMarkPosition(float width, int count) {
        // The first tick sits at 0 and the last at width; for example width 500 with count 6 gives
        // a step of 100 and positions 0, 100, 200, 300, 400, 500.
        final float stepWidth = width / (count - 1);
        final float[] position = new float[count];
        position[0] = 0;
        for (int i=1 ; i<count ; ++i) {
            position[i] = i * stepWidth;
        }
        return position;
    }

    /**
     * Returns the index of the tick nearest to the touch point by straight-line distance from each
     * tick center. The vertical offset is the same for every tick, so in effect only x decides;
     * ties keep the lower index because the comparison is strict. For example x = 243 with 13 px
     * padding gives position 230, which is nearest to 200, index 2.
     */
    private int calculateValue(float x, float y) {

        final float centerY = getHeight() / 2f;
        final float position = x - paddingHorizontal;

        // Starts from the current value, which is returned unchanged if there are no ticks.
        int minIndex = value;
        float result = -1;
        float[] positionArray = tickMarkPosition;
        final int positionLength = positionArray.length;
        for (int i=0 ; i<positionLength ; ++i) {
            final float tmp = PointF.length(position - positionArray[i], y - centerY);
            if (result < 0 || tmp < result) {
                result = tmp;
                minIndex = i;
            }
        }
        return minIndex;
    }

    private void cancelMoveThumbAnimator() {
        if (thumbAnimator != null && thumbAnimator.isRunning()) {
            thumbAnimator.cancel();
        }
    }

    private float getThumbPositionByValue() {
        // NaN is returned when nothing is selected or the ticks have not been laid out yet.
        if (value != NO_VALUE && tickMarkPosition != null) {
            return tickMarkPosition[value];
        }
        return Float.NaN;
    }

    private boolean isWorking() {
        // Without a provider, touch input is always accepted.
        return stateProvider == null || stateProvider.isWorking();
    }

    private void notifyListener(boolean fromUser) {
        if (this.listener != null) {
            this.listener.onValueChanged(this, value, fromUser);
        }
    }

    /**
     * Touch path: clamps to the last index, notifies with fromUser true before the thumb moves,
     * then either animates or places the thumb.
     */
    private void setValueInner(int value) {
        value = Math.min(value, count -1);
        if (this.value != value) {
            this.value = value;
            notifyListener(true);
            cancelMoveThumbAnimator();
            // A hidden thumb has no start point to animate from, so it jumps straight to the new
            // tick.
            if (Float.isNaN(this.thumbPosition)) {
                this.thumbPosition = getThumbPositionByValue();
                invalidate();
            } else {
                startMoveThumbAnimator();
            }
        }
    }

    /**
     * One animator is created lazily and reused; each run starts at the current thumb position, so
     * a new touch during a run continues from where the thumb is now. A null interpolator makes
     * the 100 ms run linear.
     */
    private void startMoveThumbAnimator() {
        if (Float.isNaN(this.thumbPosition)) {
            return;
        }
        final float value = tickMarkPosition[this.value];
        if (thumbAnimator == null) {
            thumbAnimator = ValueAnimator.ofFloat(this.thumbPosition, value);
            thumbAnimator.setDuration(100);
            thumbAnimator.setInterpolator(null);
            thumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the animated x back into thumbPosition and redraws, so
                    // onDraw always paints the latest value.
                    RatingSeekBar.this.thumbPosition = (float) animation.getAnimatedValue();
                    RatingSeekBar.this.invalidate();
                }
            });
        } else {
            thumbAnimator.setFloatValues(this.thumbPosition, value);
        }
        thumbAnimator.start();
    }

    private final OnTouchListener onTouchListener = new OnTouchListener() {

        private int downPointerId;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isWorking()) {
                return false;
            }
            // Keeps parent containers from taking over the gesture, so horizontal drags stay on
            // this bar.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            boolean consume = false;
            final int index = event.getActionIndex();
            final int id = event.getPointerId(index);
            switch (event.getActionMasked()) {
                // ACTION_DOWN records the starting pointer and falls through so the first touch
                // already selects a tick.
                case MotionEvent.ACTION_DOWN:
                    downPointerId = id;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_MOVE:
                // Returning true for these actions keeps the rest of the gesture coming to this
                // view. For ACTION_MOVE the action index is 0, so the check compares the id of the
                // first pointer.
                case MotionEvent.ACTION_UP:
                    consume = true;
                    // Only the pointer that started the gesture moves the thumb
                    if (id != downPointerId) {
                        break;
                    }
                    final float x = event.getX(index);
                    final float y = event.getY(index);
                    setValueInner(calculateValue(x, y));
                    break;
            }
            return consume;
        }
    };

    public interface OnValueChangedListener {
        /**
         * fromUser is true for changes made by touch and false for setRatingValue.
         */
        void onValueChanged(RatingSeekBar seekBar, int value, boolean fromUser);
    }

    public interface StateProvider {
        /**
         * Returning false makes the touch listener ignore all touch events.
         */
        boolean isWorking();
    }
}
