/*
 * Drives playback frames from one ValueAnimator that runs from 0 to Integer.MAX_VALUE over
 * Integer.MAX_VALUE milliseconds with linear interpolation. While it is not paused, its animated
 * value tracks elapsed milliseconds. Each tick goes to handleTick, where the flags advancePending,
 * paused, updating, idle, suspended and jumping choose between advancing the projector a page,
 * reporting play state, or computing a new frame position. prepareJump fixes a seek window from
 * the current animated value. The play branch turns the value into progress within that window and
 * a hit index for the projector. The other public methods set those flags and pause, resume or
 * cancel the animator.
 */
package emo.pg.animatic;

import android.animation.ValueAnimator;

import emo.pg.model.shape.AnimationInfo;

// 通过常驻的ValueAnimator驱动Projector的播放帧更新
public class PlayAnimator {
    private ValueAnimator animator;
    private Projector projector;
    private boolean paused;
    private boolean jumping;
    private boolean suspended;
    private boolean advancePending;// 等待待处理的下一页切换
    private boolean idle = true;
    public boolean cancelled = false;

    private PlayView host;

    public PlayAnimator(PlayView view) {
        host = view;
        if (view != null) {
            projector = view.getProjector();
        }
        animator = ValueAnimator.ofInt(0, Integer.MAX_VALUE);
        animator.setDuration(Integer.MAX_VALUE);
        animator.setInterpolator(null);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                handleTick(animation);
            }
        });
        // Started here, so ticks begin as soon as the object is built; the initial idle state
        // keeps them in the reporting branch until a play flag changes.
        animator.start();
    }

    private long lastAdvanceTime;
    private volatile boolean updating = false;
    private float progress;

    private int seekStart = 0;
    private int seekEnd = 0;
    private int seekSpan = 1;


    /**
     * Branches are checked in order: a pending advance wins over pause, pause wins over the
     * updating, idle and suspended states, and the play branch runs only when none of those holds
     * and projector.canPlay() is true.
     */
    private void handleTick(ValueAnimator animator) {
        // A pending advance waits until more than 20 ms after the previous one; ticks in between
        // fall through to the later branches.
        if (advancePending && System.currentTimeMillis() - lastAdvanceTime > 20) {
            // 切换到下一页
            projector.next();
            advancePending = false;
            lastAdvanceTime = System.currentTimeMillis();
        } else if (paused) {
            if (projector.getListener() != null) {
                projector.getListener().onPlayStateChanged(false);
            }
            host.drawIfNotBusy();
        } else if (updating || idle || suspended) {
            if (projector != null && projector.getListener() != null) {
                projector.getListener().onPlayStateChanged(true);
            }
        } else if (projector.canPlay()) { // PLAY-CASE
            if (projector.getListener() != null) {
                projector.getListener().onPlayStateChanged(false);
            }
            updating = true;

            // While the host is still drawing, the tick is dropped rather than queued, and
            // updating is lowered again right after.
            if (host != null && !host.drawing) {
                // Example: seekStart 1000, seekSpan 500 and animated value 1250 give progress 0.5;
                // with startIndex 10, hitIndex is 5, which is below 9, so the index is clamped and
                // the host steps.
                progress = (float) (((int) animator.getAnimatedValue()) - seekStart) / seekSpan;
                int hitIndex = (int) (progress * projector.getStartIndex());
                // Once the hit index reaches startIndex - 1 while the projector is running,
                // prepareJump restarts the window from the current value.
                if (!projector.isRunning() || hitIndex < projector.getStartIndex() - 1) {
                    projector.clampHitIndex(hitIndex);
                    host.stepOrAdvance();
                } else {// 重新计算跳转区间
                    prepareJump();
                }
            }
            updating = false;
        }
    }

    /** Holds the ticks back while the show is resized; endUpdate lets them run again. */
    public void beginUpdate() {
        updating = true;
    }

    public void endUpdate() {
        updating = false;
    }

    /**
     * After this the animator and host are gone, so no further ticks arrive; the projector
     * reference is kept.
     */
    public void release() {
        cancelled = true;
        reset();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        host = null;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * True only in a waiting state (updating, idle or suspended) with no pending advance, jump or
     * pause.
     */
    public boolean isAdvanceAllowed() {
        return (updating || idle || suspended) && !advancePending && !jumping && !paused;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public boolean isJumping() {
        return jumping;
    }

    public boolean isIdle() {
        return idle;
    }

    public boolean isAdvancePending() {
        return advancePending;
    }

    // 挂起播放并暂停动画
    public void suspend() {
        paused = false;
        suspended = true;
        jumping = false;
        idle = false;
        updating = false;
        advancePending = false;
        if (animator != null) {
            animator.pause();
        }
    }

    // 暂停
    public void pauseAnimator() {
        // Only pauses the animator and leaves every flag as it is.
        if (animator != null && animator.isRunning() && !animator.isPaused()) {
            animator.pause();
        }
    }

    public void resumeAnimator() {
        paused = true;
        jumping = false;
        idle = false;
        suspended = false;
        if (animator != null && animator.isPaused()) {
            animator.resume();
        }
    }

    // 按投影起始索引计算跳转区间
    public void prepareJump() {
        // The window length grows with the projector's start index and is measured in
        // animated-value units, which match milliseconds while the animator runs.
        paused = false;
        jumping = true;
        idle = false;
        suspended = false;
        updating = false;
        advancePending = false;
        if (projector != null) {
            int count = projector.getStartIndex();

            if (animator != null) {
                float duration = (float) count / AnimationInfo.TT * 1000;
                seekStart = (int) animator.getAnimatedValue();
                seekEnd = (int) (seekStart + duration);
                seekSpan = seekEnd - seekStart;
            }
        }
    }

    /**
     * Sets the same flags as prepareJump but keeps the earlier seek window, and resumes a paused
     * animator.
     */
    public void resumeSeeking() {
        paused = false;
        jumping = true;
        idle = false;
        suspended = false;
        updating = false;
        advancePending = false;
        if (animator != null && animator.isPaused()) {
            animator.resume();
        }
    }

    public void resumeIfPaused() {
        if (animator != null && animator.isPaused()) {
            animator.resume();
        }
    }

    public void notifyPlayState(boolean playing) {
    }

    /**
     * advance resets seekSpan to 1. While the animator runs, the page change is left to the next
     * eligible tick, and a false argument cancels a pending advance. Otherwise the advance happens
     * at once and the host is refreshed.
     */
    public void requestAdvance(boolean advance) {
        if (advance) {
            seekSpan = 1;
        }
        if (animator != null && animator.isRunning()) {
            advancePending = advance;
        } else if (advance) {
            projector.next();
            advancePending = false;
            if (host != null) {
                host.refresh();
            }
        }
    }

    /**
     * Puts every flag back to the starting idle state; the seek window and lastAdvanceTime stay as
     * they are.
     */
    public void reset() {
        paused = false;
        idle = true;
        suspended = false;
        jumping = false;
        updating = false;
        advancePending = false;
    }
}
