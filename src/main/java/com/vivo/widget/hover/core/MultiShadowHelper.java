/*
 * Drives a hover shadow that sits in the decor overlay, follows the cursor, and snaps onto
 * registered targets, using a three-state machine (NONE, TARGET, REGION) held in mCurrentStatus.
 * handleHoverEnter adds the shadow view to the overlay and snaps it onto a target under the
 * cursor, so it must come before hover moves. handleHoverMove then either follows inside the
 * target, animates to another target, drifts between targets inside the scene region, or lays the
 * shadow out. mCurrentTarget, mHoverRegion and the queued mOutTarget and mInTarget are shared by
 * every handler. Queued targets are flushed at the end of each move, exit before enter, and
 * handleHoverExit removes the shadow from the overlay again.
 */
package com.vivo.widget.hover.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import com.vivo.widget.hover.R;
import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.scene.MultiScene;
import com.vivo.widget.hover.utils.LogUtils;
import com.vivo.widget.hover.utils.ObjectUtils;
import com.vivo.widget.hover.utils.ReflectionUtils;
import com.vivo.widget.hover.view.MultiShadowView;
import com.vivo.widget.hover.view.TargetView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultiShadowHelper extends HoverEventHelper {

    /**
     * Cubic-bezier easing with control points (0.26, 0.11) and (0.26, 1), used only by the
     * target-to-target move animator.
     */
    private final PathInterpolator mInterpolator = new PathInterpolator(0.26f, 0.11f, 0.26f, 1);
    /**
     * Bounds the shadow is laid out to; enter, move, checkPosition and every animator frame read
     * and rewrite this one rect.
     */
    private final Rect mHoverRegion = new Rect();
    /**
     * Starts as NONE; isCursorInAnyTarget also switches it to TARGET as a side effect of a hit.
     */
    private Status mCurrentStatus = Status.NONE;

    /**
     * Set when checkPosition forces the shadow off a target and cleared when the exit animation
     * ends; while set, the NONE state refuses to snap onto any target.
     */
    private TargetView mCheckoutTarget;

    /**
     * Created lazily on the first target-to-target move and reused afterwards, with its values
     * replaced on each start.
     */
    private ValueAnimator mMoveAnimator;
    private SceneContext mSceneContext;

    /**
     * Start size for the next move animation, written by handleHoverMove just before a move can
     * begin.
     */
    private int mLastWidth;
    private int mLastHeight;

    /**
     * True from move-animation start until end or cancel; while true, TARGET moves skip follow
     * offsets so they do not fight the animation.
     */
    private boolean inAnimation;

    public MultiShadowHelper(Context context) {
        super(context, new MultiShadowView(context));
        mSceneContext = new SceneContext(new MultiScene());
    }

    /**
     * Returns null when no target is set; that null is passed straight on to the scene region
     * check.
     */
    private Scene getCurrentScene() {
        if (mCurrentTarget != null) {
            return mCurrentTarget.getScene();
        }
        return null;
    }

    /**
     * Starts from the target's outer rect and scans the sibling targets registered under the same
     * parent. Both width and height are replaced together whenever either dimension is larger, so
     * the result is one rect's size, not a per-axis maximum, and it depends on list order. For
     * example, a 100x40 target and then an 80x60 sibling give 80x60, and a later 90x50 sibling
     * gives 90x50.
     */
    private int[] getMaxWidthAndHeight(TargetView target) {
        int width = target.getOuterRect().width();
        int height = target.getOuterRect().height();
        View viewParent = target.getParent();
        if (viewParent != null) {
            List<TargetView> targets = mTargetInformation.get(viewParent);
            if (targets != null) {
                for (TargetView targetView : targets) {
                    Rect rect = targetView.getOuterRect();
                    if (rect.width() > width || rect.height() > height) {
                        width = rect.width();
                        height = rect.height();
                    }
                }
            }
        }
        return new int[]{width, height};
    }

    /**
     * Builds a square of side twice the pointer radius centred on the cursor, e.g. radius 12 at
     * (100, 200) gives (88, 188, 112, 212). It adds the view to the overlay invisible and installs
     * the exit listener; it runs on every hover enter.
     */
    private void initHoverView(int currentX, int currentY) {
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.vigour_pointer_radius);
        mHoverRegion.set(currentX - width, currentY - width, currentX + width, currentY + width);
        mHoverView.setFirst(true);
        mHoverView.init(mHoverRegion, width, null);
        mHoverView.setVisibility(View.INVISIBLE);
        mDecorOverlay.add(mHoverView);

        mHoverView.setAnimatorListener(new AbsHoverView.AnimatorListener() {
            @Override
            public void onEnterAnimatorStart() {

            }

            @Override
            public void onEnterAnimatorEnd() {

            }

            @Override
            public void onExitAnimatorStart() {

            }

            @Override
            public void onExitAnimatorEnd() {
                // Clearing this lets the NONE state snap onto targets again once the check-out
                // exit has visibly finished.
                mCheckoutTarget = null;
            }
        });
    }

    /**
     * Returns on the first target whose hot spot holds the cursor and, on a hit, overwrites
     * mCurrentTarget and sets status TARGET. On a miss mCurrentTarget is left untouched. Keys
     * whose parent is a ViewGroup are skipped unless they are that group's first hover child. Keys
     * with no parent are never filtered.
     */
    private boolean isCursorInAnyTarget(int currentX, int currentY) {
        boolean isIn = false;
        Iterator<Map.Entry<View, List<TargetView>>> iterator = mTargetInformation.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<View, List<TargetView>> next = iterator.next();
            // only the first hover child of a view group is considered
            View child = next.getKey();
            if (child != null && child.getParent() != null) {
                boolean isContinue = false;
                if (child.getParent() instanceof ViewGroup) {
                    View first = ReflectionUtils.getFirstHoverChild((ViewGroup) child.getParent());
                    isContinue = first == null || first != child;
                }
                if (isContinue) continue;
            }

            List<TargetView> value = next.getValue();
            if (value != null) {
                for (TargetView target : value) {
                    if (target.getHotSpot().contains(currentX, currentY)) {
                        mCurrentTarget = target;
                        mCurrentStatus = Status.TARGET;
                        isIn = true;
                        break;
                    }
                }
                if (isIn) return isIn;
            }
        }
        return isIn;
    }

    /**
     * A null target simply counts as not containing the cursor.
     */
    private boolean isCursorInTarget(TargetView target, int currentX, int currentY) {
        if (target == null) return false;
        return target.getHotSpot().contains(currentX, currentY);
    }

    /**
     * Cancels any move animation, returns to NONE and zeroes translation so the exit starts from
     * the laid-out region. With callExit the target is told to exit and cleared here. Without it,
     * the caller queues mOutTarget so the exit fires at the end of handleHoverMove, and
     * mCurrentTarget survives until then.
     */
    private void layoutHoverViewOut(int currentX, int currentY, boolean callExit) {
        LogUtils.d("layout hover view out");
        if (mMoveAnimator != null && mMoveAnimator.isRunning()) {
            mMoveAnimator.cancel();
            inAnimation = false;
        }
        mCurrentStatus = Status.NONE;
        // reset to the original position
        mHoverView.setTranslationX(0);
        mHoverView.setTranslationY(0);
        if (callExit) {
             mTargetHelper.exit(mCurrentTarget);
            mCurrentTarget = null;
         }
        mHoverView.exit(currentX, currentY, mHoverRegion);
    }

    /**
     * Lays the hover view out around the cursor onto the current target.
     */
    private void layoutHoverViewToTarget(int currentX, int currentY) {

        // Sized from the largest sibling so the shadow has one size across a group of targets.
        int[] widthAndHeight = getMaxWidthAndHeight(mCurrentTarget);

        int halfWidth = widthAndHeight[0] / 2;
        int halfHeight = widthAndHeight[1] / 2;

        // The region is centred on the cursor, not on the target; the target's outer rect is
        // passed separately to enter.
        mHoverRegion.set(currentX - halfWidth, currentY - halfHeight, currentX + halfWidth, currentY + halfHeight);

        int radius = mCurrentTarget.getRadius();

        mHoverView.enter(currentX, currentY, radius, mHoverRegion, mCurrentTarget.getOuterRect());
        LogUtils.d("target = " + mCurrentTarget.getOuterRect() + ", x = " + currentX + ", y = " + currentY);
    }

    /**
     * Expects mCurrentTarget to already be the new target, as set by isCursorInAnyTarget. It
     * animates size from mLastWidth and mLastHeight, or from the live values of an interrupted
     * run, to the target's size. It moves the centre from the region centre to the hot-spot centre
     * and brings translation back to 0.
     */
    private void moveHoverViewToAnotherTarget() {

        if (mMoveAnimator == null) {
            mMoveAnimator = new ObjectAnimator();
            mMoveAnimator.setInterpolator(mInterpolator);

            mMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    // The offset is taken against the region's current centre, so each frame
                    // shifts the region by the delta and leaves its centre on the animated value.
                    // For example, centre 100 with animated 130 gives offset 30, and the centre
                    // becomes 130.
                    int offsetX = (int) animation.getAnimatedValue("positionX") - mHoverRegion.centerX();
                    int offsetY = (int) animation.getAnimatedValue("positionY") - mHoverRegion.centerY();

                    int width = (int) animation.getAnimatedValue("width");
                    int height = (int) animation.getAnimatedValue("height");

                    float translationX = (float) animation.getAnimatedValue("translationX");
                    float translationY = (float) animation.getAnimatedValue("translationY");

                    if (mHoverView != null) {
                        mHoverView.setTranslationX(translationX);
                        mHoverView.setTranslationY(translationY);
                        mHoverView.updateShape(width, height);
                        mHoverRegion.offset(offsetX, offsetY);
                        mHoverView.updateLayout(mHoverRegion.left, mHoverRegion.top, mHoverRegion.right, mHoverRegion.bottom);
                        mHoverView.invalidate();
                    }
                }
            });
            mMoveAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Shows the shadow when the move starts, in case it was still invisible from
                    // enter or layout out.
                    if (mHoverView != null) {
                        mHoverView.setVisibility(View.VISIBLE);
                    }
                    // Cancelling a running move first fires onAnimationCancel, which clears this
                    // flag; the following start sets it again.
                    inAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    inAnimation = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    inAnimation = false;
                }
            });
        }

        // Duration comes from the scene of the target being moved to.
        mMoveAnimator.setDuration(mSceneContext.getCurrentMoveDuration(mCurrentTarget));

        if (mHoverView != null) {
            mHoverView.setVisibility(View.VISIBLE);
            mHoverView.endAnimator();
        }

        // continue from the running animation's size if it is interrupted
        int currentWidth = mLastWidth;
        int currentHeight = mLastHeight;
        // Reading the size before cancel is what keeps an interrupted move from jumping back to
        // the last stored size.
        if (mMoveAnimator.isRunning()) {
            currentWidth = (int) mMoveAnimator.getAnimatedValue("width");
            currentHeight = (int) mMoveAnimator.getAnimatedValue("height");
            mMoveAnimator.cancel();
        }

        // moving between targets of different scenes resizes the hover view first
        if (mOutTarget != null && mInTarget != null) {
            Scene outScene = mSceneContext.getCurrentScene(mOutTarget);
            Scene inScene = mSceneContext.getCurrentScene(mInTarget);
            // Scenes are compared by reference; only a real scene change triggers the resize.
            if (outScene != null && inScene != null && outScene != inScene) {
                int[] widthAndHeight = getMaxWidthAndHeight(mInTarget);
                int halfWidth = widthAndHeight[0] / 2;
                int halfHeight = widthAndHeight[1] / 2;

                // The centre comes from the current layout bounds. For example, left 50 and right
                // 150 give centre 100, and a new max width of 80 gives 60..140.
                int centerX = mHoverView.getLeft() + (mHoverView.getRight() - mHoverView.getLeft()) / 2;
                int centerY = mHoverView.getTop() + (mHoverView.getBottom() - mHoverView.getTop()) / 2;

                mHoverView.updateLayout(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
            }
        }

        PropertyValuesHolder width = PropertyValuesHolder.ofInt("width", currentWidth, mCurrentTarget.getWidth());
        PropertyValuesHolder height = PropertyValuesHolder.ofInt("height", currentHeight, mCurrentTarget.getHeight());
        // Positions end at the hot-spot centre, which may differ from the outer-rect centre.
        PropertyValuesHolder positionX = PropertyValuesHolder.ofInt("positionX", mHoverRegion.centerX(), mCurrentTarget.getHotSpot().centerX());
        PropertyValuesHolder positionY = PropertyValuesHolder.ofInt("positionY", mHoverRegion.centerY(), mCurrentTarget.getHotSpot().centerY());

        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", mHoverView.getTranslationX(), 0);
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", mHoverView.getTranslationY(), 0);

        LogUtils.d("width: (" + currentWidth + ", " + mCurrentTarget.getWidth() + ")" +
                ";height: (" + currentHeight + ", " + mCurrentTarget.getHeight() + ")" +
                ";positionX: (" + mHoverRegion.centerX() + ", " + mCurrentTarget.getHotSpot().centerX() + ")" +
                ";positionY: (" + mHoverRegion.centerY() + ", " + mCurrentTarget.getHotSpot().centerY() + ")" +
                ";translationX: (" + mHoverView.getTranslationX() + ", translationY: " + "("  + mHoverView.getTranslationY());

        // setValues replaces every holder, so the reused animator never keeps values from an
        // earlier target.
        mMoveAnimator.setValues(width, height, positionX, positionY, translationX, translationY);
        mMoveAnimator.start();
    }

    @Override
    public void checkPosition() {
        if (mCurrentTarget != null) {

            boolean isMoveWithoutLayout = true;
            View targetView = mCurrentTarget.getParent();
            if (targetView != null) {
                // hover effect display in target with title
                if (targetView.getParent() instanceof ViewGroup && ObjectUtils.isVivoTitleView(targetView)) {
                    ViewGroup decorView = (ViewGroup) targetView.getParent();
                    if (decorView != null) {
                        View first = ReflectionUtils.getFirstHoverChild(decorView);
                        isMoveWithoutLayout = first != null && first == targetView;
                    }
                }
            }

            boolean inRegion = mSceneContext.isCursorInRegion(mCurrentX, mCurrentY, getCurrentScene());

            boolean inTarget = isCursorInTarget(mCurrentTarget, mCurrentX, mCurrentY);
            LogUtils.d("inRegion: " + inRegion + ", inTarget: " + inTarget + ", inHover: " + isMoveWithoutLayout);
            if (!inRegion || !inTarget || !isMoveWithoutLayout) {
                LogUtils.d("check out");
                mCheckoutTarget = mCurrentTarget;
                layoutHoverViewOut(mCurrentX, mCurrentY, true);
            } else {
                // Relays out only when the region differs, so repeated checks on a settled target
                // do nothing.
                if (!mHoverRegion.equals(mCurrentTarget.getOuterRect())) {
                    int[] location = new int[2];
                    mHoverView.getLocationOnScreen(location);

                    mHoverRegion.set(mCurrentTarget.getOuterRect());
                    mHoverView.setTranslationX(0);
                    mHoverView.setTranslationY(0);
                    // The pivot is the region's own centre, e.g. a 120x48 region gives pivot (60,
                    // 24).
                    mHoverView.setPivot(mHoverRegion.width() / 2, mHoverRegion.height() / 2);
                    mHoverView.layout(mHoverRegion.left, mHoverRegion.top, mHoverRegion.right, mHoverRegion.bottom);
                    mHoverView.invalidate();
                }
            }
        }
    }

    @Override
    public void handleActionDown(float x, float y) {
        int currentX = Math.round(x);
        int currentY = Math.round(y);
        LogUtils.d("action down: (" + currentX + ", " + currentY + ")");
        mCurrentX = currentX;
        mCurrentY = currentY;
        mHoverView.setCurrentX(currentX);
        mHoverView.setCurrentY(currentY);

        if (mCurrentTarget != null)
            mTargetHelper.actionDown(mCurrentTarget);
        mHoverView.actionDown(currentX, currentY);

    }

    @Override
    public void handleActionMove(float x, float y, float xVelocity, float yVelocity) {
        LogUtils.d("action move: (" + x + ", " + y + ")");
    }

    @Override
    public void handleActionUp(float x, float y) {
        int currentX = Math.round(x);
        int currentY = Math.round(y);
        LogUtils.d("action up: (" + currentX + ", " + currentY + ")");
        mCurrentX = currentX;
        mCurrentY = currentY;
        mHoverView.setCurrentX(currentX);
        mHoverView.setCurrentY(currentY);

        if (mCurrentTarget != null)
            mTargetHelper.actionUp(mCurrentTarget);
        mHoverView.actionUp(currentX, currentY);

    }

    @Override
    public void handleHoverEnter(float x, float y) {
        int currentX = Math.round(x);
        int currentY = Math.round(y);
        LogUtils.d("enter: (" + currentX + ", " + currentY + ")");
        mCurrentX = currentX;
        mCurrentY = currentY;
        mHoverView.setCurrentX(currentX);
        mHoverView.setCurrentY(currentY);

        initHoverView(currentX, currentY);

        mHoverView.setExit(false);
        mCurrentStatus = Status.NONE;
        if (isCursorInAnyTarget(currentX, currentY)) {
            layoutHoverViewToTarget(currentX, currentY);
            mCurrentStatus = Status.TARGET;

            mTargetHelper.enter(mCurrentTarget);

            LogUtils.d("layout to target: " + mCurrentTarget.getTargetView());
        }
    }

    @Override
    public void handleHoverExit(float x, float y) {
        LogUtils.d("exit");
        ReflectionUtils.interceptPointerIcon(mDecor, false);
        mDecor.setPointerIcon(PointerIcon.getSystemIcon(mContext, PointerIcon.TYPE_ARROW));

        if (mCurrentTarget != null) {

            // A target whose view alpha no longer matches its recorded original alpha is ended
            // through actionUpWithExit instead of a plain exit.
            if (mCurrentTarget.getOriginAlpha() != mCurrentTarget.getTargetView().getAlpha()) {
                mTargetHelper.actionUpWithExit(mCurrentTarget);
                LogUtils.d("actionUpWithExit target = " + mCurrentTarget.getTargetView());
            } else {
                mTargetHelper.exit(mCurrentTarget);
                LogUtils.d("target = " + mCurrentTarget.getTargetView() + " out");
            }

            mCurrentTarget = null;
            mCurrentStatus = Status.NONE;
            // The queued targets are cleared so no later flush sends enter or exit to a target
            // after the hover has ended.
            mInTarget = null;
            mOutTarget = null;
        }

        if (mMoveAnimator != null && mMoveAnimator.isRunning()) {
            mMoveAnimator.cancel();
            inAnimation = false;
        }

        if (mHoverView != null) {

            mHoverView.setExit(true);
            if (mHoverView.isInAnimation()) {
                mHoverView.endAnimator();
                LogUtils.d("hover view end animator");
            }

            mHoverView.setVisibility(View.INVISIBLE);
            // The shadow leaves the overlay here, and initHoverView adds it back on the next
            // enter.
            mDecorOverlay.remove(mHoverView);

            mHoverView.setTranslationX(0);
            mHoverView.setTranslationY(0);

            mHoverView.removeCallback();

        }
    }

    @Override
    public void handleHoverMove(float x, float y, float xVelocity, float yVelocity) {

        int currentX = Math.round(x);
        int currentY = Math.round(y);
        mCurrentX = currentX;
        mCurrentY = currentY;
        mHoverView.setCurrentX(currentX);
        mHoverView.setCurrentY(currentY);
        xVelocity = Math.round(xVelocity);
        yVelocity = Math.round(yVelocity);

        switch (mCurrentStatus) {
            case TARGET :
                // Leaving the scene region drops the shadow without an immediate exit; the old
                // target is queued and exited in the flush below.
                boolean inRegion = mSceneContext.isCursorInRegion(currentX, currentY, getCurrentScene());
               if (!inRegion) {
                   LogUtils.d("TARGET: layout out target");
                   layoutHoverViewOut(currentX, currentY, false);
                   mOutTarget = mCurrentTarget;
               } else {
                   boolean inTarget = isCursorInTarget(mCurrentTarget, currentX, currentY);
                   if (!inTarget) {
                       // The old target is captured first, because the hit test below overwrites
                       // mCurrentTarget with the new target.
                       mOutTarget = mCurrentTarget;
                       if (isCursorInAnyTarget(currentX, currentY)) {
                           mInTarget = mCurrentTarget;
                           // moving between targets starts from the out target's width and height
                           mLastWidth = mOutTarget.getWidth();
                           mLastHeight = mOutTarget.getHeight();
                           LogUtils.d("TARGET: move to another target");
                           moveHoverViewToAnotherTarget();
                       } else {
                           // In REGION mCurrentTarget stays the old target, whose scene still
                           // decides the region and whose size becomes the start size.
                           mCurrentStatus = Status.REGION;
                           mLastWidth = mCurrentTarget.getWidth();
                           mLastHeight = mCurrentTarget.getHeight();
                           LogUtils.d("TARGET: move to region");
                       }
                   } else {
                       // Following is skipped while either the move animation or the shadow's own
                       // animation is running.
                       if (!inAnimation && !mHoverView.isInAnimation()) {
                           mSceneContext.offsetHoverRegion(Math.round(xVelocity), Math.round(yVelocity), currentX, currentY,
                                   mHoverRegion, mCurrentTarget, mHoverView);

                           float[] value = mSceneContext.getCurrentMoveCoefficient(mCurrentTarget);

                           mTargetHelper.move(mCurrentTarget, Math.round(xVelocity), Math.round(yVelocity), currentX, currentY,
                                   value[0], value[1]);
                       }
                   }
               }
                break;
            case REGION:
                // Entering a target from REGION animates from the size stored when REGION began.
                if (isCursorInAnyTarget(currentX, currentY)) {
                    mCurrentStatus = Status.TARGET;
                    mInTarget = mCurrentTarget;
                    LogUtils.d("REGION: move to another target");
                    moveHoverViewToAnotherTarget();
                } else {
                    inRegion = mSceneContext.isCursorInRegion(currentX, currentY, getCurrentScene());
                    if (!inRegion) {
                        LogUtils.d("REGION: layout out target");
                        layoutHoverViewOut(currentX, currentY, false);
                        mOutTarget = mCurrentTarget;
                    } else {
                        // Between targets the shadow and the old target still follow the cursor
                        // with that scene's move coefficients.
                        mSceneContext.offsetHoverRegion(Math.round(xVelocity), Math.round(yVelocity), currentX, currentY,
                                mHoverRegion,  mCurrentTarget, mHoverView);

                        float[] coefficient = mSceneContext.getCurrentMoveCoefficient(mCurrentTarget);
                        LogUtils.d("REGION: move hover view");
                        mTargetHelper.move(mCurrentTarget, Math.round(xVelocity), Math.round(yVelocity), currentX, currentY,
                                        coefficient[0], coefficient[1]);
                    }
                }
                break;
            case NONE:
                if (isCursorInAnyTarget(currentX, currentY)) {
                    // A hit right after a check-out is discarded until the exit animation ends, so
                    // the shadow does not snap straight back onto the target it just left.
                    if (mCheckoutTarget == null) {
                        LogUtils.d("NONE: layout to target");
                        layoutHoverViewToTarget(currentX, currentY);
                        mCurrentStatus = Status.TARGET;
                        mInTarget = mCurrentTarget;
                    } else {
                        mCurrentStatus = Status.NONE;
                        mCurrentTarget = null;
                    }
                } else {
                    // With no target, the region drifts by the rounded velocity and the shadow is
                    // laid out there.
                    mHoverRegion.offset(Math.round(xVelocity), Math.round(yVelocity));
                    mHoverView.updateLayout(mHoverRegion.left, mHoverRegion.top, mHoverRegion.right, mHoverRegion.bottom);
                }
                break;
            default:
                break;
        }

        // exit the out target before entering the in target
        if (mOutTarget != null) {
            mTargetHelper.exit(mOutTarget);
            LogUtils.d("target = " + mOutTarget.getTargetView() + " out");
            mOutTarget = null;
            // After a layout out without exit, mCurrentTarget still holds the old target; it is
            // cleared here so the NONE state keeps no stale target.
            if (mCurrentStatus == Status.NONE && mCurrentTarget != null) {
                mCurrentTarget = null;
            }
        }
        if (mInTarget != null) {
            mTargetHelper.enter(mInTarget);
            LogUtils.d("target = " + mInTarget.getTargetView() + " in");
            mInTarget = null;
        }
    }

    @Override
    public void resetPointer(boolean hasFocus) {
        if (!hasFocus) {
            LogUtils.d("lost focus");
            if (null != mCurrentTarget && mCurrentStatus != Status.NONE) {
                LogUtils.d("layout out target = " + mCurrentTarget.getTargetView());
                layoutHoverViewOut(mCurrentX, mCurrentY, true);
            }
        }
    }

    @Override
    protected void updateHoverEffectRegion() {
        if (mCurrentTarget != null && mCurrentTarget.getHotSpot().isEmpty()) {
            LogUtils.d("update hover region, layout out target");
            layoutHoverViewOut(mCurrentX, mCurrentY, true);
        }

        mSceneContext.setEffectSceneAndRegion(mTargetInformation);
    }

    /**
     * TARGET means the shadow is snapped onto a target, REGION means the cursor is between targets
     * inside the scene region, and NONE means the shadow is free.
     */
    enum Status {
        TARGET,
        REGION,
        NONE
    }
}
