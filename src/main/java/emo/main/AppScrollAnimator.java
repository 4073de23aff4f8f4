/*
 * Drives repeated auto-scrolling while a pointer sits near the edge of a view, using a Handler
 * message loop and short animations. startScroll posts a message, and handleMessage checks the
 * gesture with the callback. It then builds a vertical and/or horizontal animation from the last
 * position passed to setCurrentPosition, and posts the same message again when that animation
 * ends. The loop stops once checkDownEvent rejects the gesture or the position is back inside the
 * margins. All movement reaches the view as deltas through Callback.viewMoveBy.
 */
package emo.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.animation.LinearInterpolator;

import com.syrotro.office.base.R;

public class AppScrollAnimator implements Handler.Callback {

    private static final int MESSAGE_SCROLL = 11111;
    /**
     * Each step scrolls three times the distance the pointer has passed a margin.
     */
    private static final int SCROLL_SPEED_RATE = 3;
    /**
     * Length of one scroll step in milliseconds; the next step is scheduled only after this one
     * ends.
     */
    private static final int ANIMATOR_DURATION = 300;
    private static final TimeInterpolator interpolator = new LinearInterpolator();

    /**
     * Width of the margin inside each end of a view range, one twentieth of the size_10_cm
     * dimension.
     */
    private final float offset;
    private final Callback callback;

    /**
     * Latest pointer position. It is read at the start of every step, so an update between steps
     * changes the next step's speed and direction.
     */
    private float currentX;
    private float currentY;
    private Handler handler;
    private Animator scrollAnimator;

    public AppScrollAnimator(Callback callback) {

        if (callback == null) {
            throw new NullPointerException("参数callback不能是null！");
        }

        this.callback = callback;
        // Handler() binds to the Looper of the constructing thread, so the object must be created
        // on a thread that has one, and all messages and animations run there.
        handler = new Handler(this);
        offset = callback.getContext().getResources().getDimension(R.dimen.size_10_cm) / 20.0f;
    }


    /**
     * 检查当前是否需要继续左右滚动, 并根据是否需要滚动创建动画
     */
    private ValueAnimator createHorScrollAnimator() {

        float[] xRange = callback.getViewRangeX();
        // The margins sit offset inside each end of the range, with [0] the low end and [1] the
        // high end. Example: range 0..1000 with offset 20 gives limits 20 and 980, and currentX 10
        // gives scrollX (10 - 20) * 3 = -30.
        float outLimit = xRange[0] + offset;
        float innerLimit = xRange[1] - offset;
        float scrollX = 0;

        // 判断是否是在预留距离外
        boolean outside = currentX < outLimit || currentX > innerLimit;

        // When the range is no wider than two offsets the limits cross, and no scroll happens.
        if (outside && outLimit < innerLimit) {

            if (currentX < outLimit) {
                scrollX = (currentX - outLimit) * SCROLL_SPEED_RATE;
            } else if (currentX > innerLimit) {
                scrollX = (currentX - innerLimit) * SCROLL_SPEED_RATE;
            }

            if (scrollX != 0) {

                ValueAnimator animator = ValueAnimator.ofFloat(0, scrollX);

                // 设置动画的时间
                animator.setDuration(ANIMATOR_DURATION);
                animator.setInterpolator(interpolator);

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    // Holds the last animated value, so each frame moves the view only by the
                    // change since the previous frame.
                    private float prevScrollX;

                    {
                        prevScrollX = 0;
                    }

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        float value = (float) animation.getAnimatedValue();
                        // While paused, that frame's movement is dropped but prevScrollX still
                        // advances, so the skipped distance is not made up later.
                        if (!callback.shouldPause()) {
                            callback.viewMoveBy(value - prevScrollX, 0);
                        }
                        prevScrollX = value;
                    }
                });
                return animator;
            }
        }
        return null;
    }

    /**
     * 检查当前是否需要继续上下滚动, 并根据是否需要滚动创建动画
     */
    private ValueAnimator createVerScrollAnimator() {

        // Same computation as the horizontal case, on the Y range.
        float[] yRange = callback.getViewRangeY();
        float outLimit = yRange[0] + offset;
        float innerLimit = yRange[1] - offset;
        float scrollY = 0;

        // 判断是否是在预留距离外
        boolean outside = currentY < outLimit || currentY > innerLimit;

        if (outside && outLimit < innerLimit) {

            if (currentY < outLimit) {
                scrollY = (currentY - outLimit) * SCROLL_SPEED_RATE;
            } else if (currentY > innerLimit) {
                scrollY = (currentY - innerLimit) * SCROLL_SPEED_RATE;
            }

            if (scrollY != 0) {

                ValueAnimator animator = ValueAnimator.ofFloat(0, scrollY);
                animator.setDuration(ANIMATOR_DURATION);
                animator.setInterpolator(interpolator);

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    private float prevScrollY;

                    {
                        prevScrollY = 0;
                    }

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        float value = (float) animation.getAnimatedValue();
                        if (!callback.shouldPause()) {
                            callback.viewMoveBy(0, value - prevScrollY);
                        }
                        prevScrollY = value;
                    }
                });
                return animator;
            }
        }
        return null;
    }

    /**
     * 是否能左右自动滚动
     */
    public boolean canHorAutoScroll() {

        // Repeats the test from createHorScrollAnimator without building an animation.
        float[] xRange = callback.getViewRangeX();
        float outLimit = xRange[0] + offset;
        float innerLimit = xRange[1] - offset;

        return (currentX < outLimit || currentX > innerLimit)
                && (outLimit < innerLimit);
    }

    /**
     * 是否能上下滚动
     */
    public boolean canVerAutoScroll() {

        float[] yRange = callback.getViewRangeY();
        float outLimit = yRange[0] + offset;
        float innerLimit = yRange[1] - offset;

        return (currentY < outLimit || currentY > innerLimit)
                && (outLimit < innerLimit);
    }


    @Override
    public boolean handleMessage(Message msg) {

        if (msg.what == MESSAGE_SCROLL) {

            // 避免重复创建
            if (scrollAnimator != null && scrollAnimator.isRunning()) {
                return true;
            }

            // obj holds the boxed downTime and pointerId from startScroll and is reused unchanged
            // for every follow-up message.
            final Object[] obj = (Object[]) msg.obj;
            final long downTime = (long) obj[0];
            final int pointerId = (int) obj[1];

            boolean canScroll = callback.checkDownEvent(downTime, pointerId);
            if (!canScroll) {
                return true;
            }

            ValueAnimator verAnimator = null;
            if (callback.canVerScroll()) {
                verAnimator = createVerScrollAnimator();
            }

            ValueAnimator horAnimator = null;
            if (callback.canHorScroll()) {
                horAnimator = createHorScrollAnimator();
            }

            // When both axes need scrolling they run together as one AnimatorSet, so a single end
            // event schedules the next step.
            if (verAnimator != null && horAnimator != null) {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(verAnimator, horAnimator);
                scrollAnimator = animatorSet;

            } else if (verAnimator != null) {
                scrollAnimator = verAnimator;
            } else if (horAnimator != null) {
                scrollAnimator = horAnimator;
            } else {
                // No axis needs scrolling, so no follow-up message is posted and the loop ends
                // here.
                scrollAnimator = null;
            }

            if (scrollAnimator != null) {

                scrollAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // The field is reset first, then scrolledOnce notifies the callback, and
                        // only then is the same obj posted again to start another step.
                        scrollAnimator = null;
                        callback.scrolledOnce();

                        // 如果还需要继续滚动，继续发一个消息出去
                        handler.obtainMessage(MESSAGE_SCROLL, obj).sendToTarget();
                    }
                });
                scrollAnimator.start();
            }
            return true;
        }
        return false;
    }

    /**
     * 设置当前的焦点
     */
    public void setCurrentPosition(float x, float y) {

        currentX = x;
        currentY = y;
    }


    /**
     * Starts the step loop; the message is handled later on the handler's thread, not inside this
     * call.
     */
    public void startScroll(long downTime, int pointerId) {

        handler.obtainMessage(MESSAGE_SCROLL, new Object[]{downTime, pointerId}).sendToTarget();

    }

    /**
     * Supplies view state and movement to the animator. getViewRangeX and getViewRangeY must
     * return at least two values, low end first.
     */
    public interface Callback {

        boolean canVerScroll();

        boolean canHorScroll();

        /**
         * 保证触摸滚轮时，手抬起来，如果出现不一致的情况，不应该滚动
         */
        boolean checkDownEvent(long downTime, int pointerId);

        float[] getViewRangeX();

        float[] getViewRangeY();

        void viewMoveBy(float dx, float dy);

        /**
         * Checked on every animation frame; true drops that frame's movement.
         */
        boolean shouldPause();

        void scrolledOnce();

        Context getContext();
    }
}
