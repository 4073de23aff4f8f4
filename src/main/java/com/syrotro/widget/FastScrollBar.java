/*
 * Draws one thumb drawable as a vertical fast-scroll bar and lets the user drag it to change a
 * scroll offset. The owner passes range, offset and extent through setValue, which places the
 * thumb in proportion and reports the offset to the Callback with fromUser false. A touch that
 * starts on the thumb is tracked by its pointer id. Each move of that pointer maps the finger
 * position back to an offset, clamps it, moves the thumb and reports it with fromUser true. In
 * edit mode the track is 66dp shorter at the bottom, and both placement and drag mapping use that
 * shorter height.
 */
package com.syrotro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.home.ui.R;

import emo.main.SystemConfig;
import emo.main.Utils;

/**
 * 快速滚动滚动条
 */
public class FastScrollBar extends View {
    /** 滚动的范围 */
    private float range = 3000;
    /** 当前偏移量 */
    private float offset = 400;
    /** 一屏显示的范围 */
    private float extent = 200;
    private Drawable thumbDrawable;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Thumb rectangle in view coordinates; touch hit-testing reads it and getThumbBounds copies it
     * out.
     */
    private RectF thumbBounds = new RectF();
    /**
     * Integer rounding of thumbBounds, used as the drawable's bounds in onDraw.
     */
    private Rect roundBounds = new Rect();
    private Callback callback;
    /**
     * 是否处于编辑模式
     */
    private boolean isEditMode = false;

    /** 是否正在被拖动 */
    private boolean inTrackingTouch;
    /**
     * Distance from the thumb's top to the finger at ACTION_DOWN; scrollByPos subtracts it so the
     * thumb keeps the same grip point instead of jumping its top under the finger.
     */
    private float offsetOnThumb;
    /**
     * Id of the pointer from the last ACTION_DOWN (set even when it missed the thumb), or -1 after
     * the tracked pointer lifts or the gesture is cancelled.
     */
    private int downPointerId = -1;

    public FastScrollBar(Context context) {
        this(context, null);
    }

    public FastScrollBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FastScrollBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // The drawable variant depends on SystemConfig.PHONE, and its intrinsic size fixes the
        // thumb's width and height for all later layout and hit-testing.
        thumbDrawable = context.getResources().getDrawable(
                SystemConfig.PHONE ? R.drawable.yozo_ui_fast_scrollbar_thumb_phone : R.drawable.yozo_ui_fast_scrollbar_thumb);
        thumbWidth = thumbDrawable.getIntrinsicWidth();
        thumbHeight = thumbDrawable.getIntrinsicHeight();

        setOnTouchListener(onTouchListener);
    }

    /**
     * Claiming the thumb here lets invalidations that the drawable schedules on itself redraw this
     * view.
     */
    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return who == thumbDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable d = thumbDrawable;
        // Passes the view's state (pressed and so on) to the thumb, and redraws only when setState
        // reports that the drawable's look changed.
        if (d != null && d.isStateful()) {
            if (d.setState(getDrawableState())) {
                invalidateDrawable(d);
            }
        }
    }

    /**
     * 将计算thumb的位置
     */
    private void calculateThumbBounds() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (isEditMode){
            // Edit mode reserves 66dp at the bottom of the track, matching the height scrollByPos
            // uses.
            viewHeight = getHeight() - DensityUtil.dp2px( 66f);
        }
        // Before layout, or when the edit-mode cut leaves no height, the previous bounds are kept.
        if (viewWidth <= 0 || viewHeight <= 0)
            return;

        // With the defaults offset 400, range 3000 and extent 200, scale is 400/2800 ≈ 0.143; in a
        // 1000px track with a 100px thumb, top ≈ 900 × 0.143 ≈ 128.6. The thumb is centred
        // horizontally.
        float scale = offset / (range - extent);

        thumbBounds.left = (viewWidth - thumbWidth) / 2.0f;
        thumbBounds.right = thumbBounds.left + thumbWidth;
        thumbBounds.top = (viewHeight - thumbHeight) * scale;
        thumbBounds.bottom = thumbBounds.top + thumbHeight;
        thumbBounds.round(roundBounds);
    }

    private float fixOffset(float offset) {
        // Clamps into [0, range − extent]; with the defaults, −50 becomes 0 and 3100 becomes 2800.
        return Math.max(0, Math.min(range - extent, offset));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Thumb placement depends on the view size, so it is recomputed on every resize.
        calculateThumbBounds();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Utils.setNightModeCanvas(getContext(), canvas, 0);
        thumbDrawable.setBounds(roundBounds);
        thumbDrawable.draw(canvas);
    }

    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent evt) {
            boolean found;
            int mActionTakenIndex = -1;
            switch (evt.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mActionTakenIndex = evt.getActionIndex();
                    downPointerId = evt.getPointerId(mActionTakenIndex);
                    float y = evt.getY(mActionTakenIndex);
                    inTrackingTouch = false;
                    // Only the vertical position is tested, so a down anywhere across the width at
                    // the thumb's height starts tracking.
                    if (y >= thumbBounds.top && y < thumbBounds.bottom) {
                        offsetOnThumb = y - thumbBounds.top;

                        if (callback != null) {
                            callback.onStartTrackingTouch(FastScrollBar.this);
                        }
                        inTrackingTouch = true;

                        // 消费掉事件
                        found = true;
                    } else {
                        found = false;
                    }

                    break;
                case MotionEvent.ACTION_UP:
                // Only the tracked pointer lifting ends the drag and fires onStopTrackingTouch;
                // inTrackingTouch is cleared on every up, whichever pointer it was.
                case MotionEvent.ACTION_POINTER_UP:
                    found = false;
                    mActionTakenIndex = evt.getActionIndex();
                    if (downPointerId == evt.getPointerId(mActionTakenIndex)) {
                        found = true;
                        downPointerId = -1;
                        if (callback != null) {
                            callback.onStopTrackingTouch(FastScrollBar.this);
                        }
                    }
                    inTrackingTouch = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // For move events getActionIndex returns 0, so the comparison is made against
                    // the pointer at index 0.
                    mActionTakenIndex = evt.getActionIndex();
                    if (evt.getPointerId(mActionTakenIndex) == downPointerId) {
                        float posY = evt.getY(mActionTakenIndex);
                        scrollByPos(posY);
                        notifyCallback(true);

                        found = true;
                    } else {
                        found = false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Cancel resets the tracking state without calling onStopTrackingTouch.
                    found = true;
                    downPointerId = -1;
                    inTrackingTouch = false;
                    break;
                default:
                    found = false;
            }

            return found;
        }
    };

    private void notifyCallback(boolean fromUser) {
        if (callback != null) {
            callback.onScrollOffsetChanged(this, offset, fromUser);
        }
    }

    private void scrollByPos(float posY) {
        int trackHeight = isEditMode ? getHeight() - DensityUtil.dp2px( 66f) : getHeight();
        // Inverse of calculateThumbBounds: with a 1000px track, a 100px thumb, offsetOnThumb 20
        // and posY 470, the ratio is 450/900 = 0.5 and offset = 0.5 × 2800 = 1400 before clamping.
        float offsetRatio = (posY - offsetOnThumb) / (trackHeight - thumbHeight);
        offset = offsetRatio * (range - extent);
        offset = fixOffset(offset);
        calculateThumbBounds();
        postInvalidate();
    }

    /**
     * 设置滚动条滚动范围、偏移量、范围
     *
     * @param range  滚动范围
     * @param offset 偏移量
     * @param extent 范围
     */
    public void setValue(Float range, Float offset, Float extent) {
        // A null argument leaves that field unchanged. Unlike a drag, the offset given here is not
        // clamped. The callback fires with fromUser false even when nothing changed.
        if (range != null) {
            this.range = range;
        }
        if (offset != null) {
            this.offset = offset;
        }
        if (extent != null) {
            this.extent = extent;
        }
        calculateThumbBounds();
        postInvalidate();
        notifyCallback(false);
    }

    public interface Callback {
        void onScrollOffsetChanged(FastScrollBar scrollbar, float offset, boolean fromUser);
        void onStartTrackingTouch(FastScrollBar scrollbar);
        void onStopTrackingTouch(FastScrollBar scrollbar);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public float getExtent() {
        return extent;
    }

    public float getOffset() {
        return offset;
    }

    public float getRange() {
        return range;
    }

    public boolean isInTrackingTouch() {
        return inTrackingTouch;
    }

    public boolean isTop() {
        // Exact comparison; a drag clamped by fixOffset yields exactly 0.
        return offset == 0;
    }

    public boolean isBottom() {
        // Rounding tolerates fractions: offset 2799.6, extent 200 and range 3000 give −0.4, which
        // rounds to 0, so this returns true.
        return Math.round(offset + extent - range) == 0;
    }

    public void getThumbBounds(RectF out) {
        // Copies into the caller's rectangle, so the internal thumbBounds is never handed out.
        out.set(this.thumbBounds);
    }

    /**
     * 设置编辑模式
     * @param status 是否处于编辑模式
     */
    public void setEditMode(boolean status) {
        // Only a redraw is requested; thumbBounds is recalculated with the new track height at the
        // next setValue, resize or drag.
        this.isEditMode = status;
        invalidate();
    }
}
