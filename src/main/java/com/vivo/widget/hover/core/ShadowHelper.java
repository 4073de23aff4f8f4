/*
 * Moves a shadow-style hover view between target views as the pointer hovers, using three states.
 * TARGET means the pointer is inside a target's hot spot. REGION means it has left the current
 * target but is still inside the scene's effect region. NONE covers everything else. Hover enter
 * readies the view in the overlay. Hover move switches state and then either wraps the view around
 * a newly found target, animates it across to another target, lets SceneContext offset it inside
 * the region, or drags it with the pointer. Hover exit restores the default pointer and removes
 * the view. mHoverRegion is the rectangle all these steps shift and lay out. mInTarget and
 * mOutTarget are queued during a move and flushed at its end to the target helper's enter and
 * exit.
 */
package com.vivo.widget.hover.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;

import com.vivo.widget.hover.R;
import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.utils.LogUtils;
import com.vivo.widget.hover.utils.ReflectionUtils;
import com.vivo.widget.hover.view.ShadowView;
import com.vivo.widget.hover.view.TargetView;

import java.util.List;

/**
 * 阴影效果缩放管理工具类
 */
public class ShadowHelper extends HoverEventHelper {
    private static final String TAG = "ShadowHelper";
    /*
    鼠标状态枚举
     */
    enum Status {
        TARGET,         // 在目标View中
        REGION,         // 在指定的有效范围rect中
        NONE;           // 既不在有效目标View，也不在有效范围rect中
    }

    /**
     * Mutated in place by initHoverView, layoutHoverViewToTarget, the move animator and NONE-state
     * moves, so it holds the last bounds given to the hover view.
     */
    private final Rect mHoverRegion = new Rect();       // 鼠标View外接矩形，用于简化计算
    private ValueAnimator mMoveAnimator;                // 平移动画工具类
    /**
     * Consulted for the effect-region test and for offsetting the view while inside a target or
     * the region.
     */
    private final SceneContext mSceneContext;

    /**
     * Set true when mMoveAnimator starts and false on cancel or end; while true, TARGET-state
     * moves are not applied.
     */
    private boolean inAnimation;                        // 是否在动画中

    /**
     * handleHoverEnter resets this on every hover entry.
     */
    private Status mCurrentStatus = Status.NONE;
    /**
     * Easing curve used by the move animator.
     */
    private final PathInterpolator mInterpolator = new PathInterpolator(0.26f,0.11f,0.26f,1f);

    public ShadowHelper(@NonNull Context context, @NonNull ViewGroup parent, @NonNull Scene scene) {
        this(context, parent, scene, new ShadowView(context, parent));
    }

    public ShadowHelper(@NonNull Context context, @NonNull ViewGroup parent, @NonNull Scene scene, @NonNull AbsHoverView view) {
        super(context, parent, view);
        // Every constructor builds its own SceneContext from the given scene.
        mSceneContext = new SceneContext(scene);
    }

    public ShadowHelper(Context context, ViewGroup parent, Scene scene, List<View> whiteList) {
        this(context, parent, scene, whiteList, new ShadowView(context, parent));
    }

    public ShadowHelper(Context context, ViewGroup parent, Scene scene, List<View> whiteList, AbsHoverView view) {
        super(context, parent, view, whiteList);
        mSceneContext = new SceneContext(scene);
    }

    /**
     * 初始化鼠标View并设置默认位置
     * @param x
     * @param y
     */
    private void initHoverView(int x, int y) {
        Resources res = mContext.getResources();
        // This local radius only sizes the starting square; later enter calls use the inherited
        // radius field.
        int radius = res.getDimensionPixelSize(R.dimen.vigour_pointer_radius);

        // A square centred on the pointer: pointer (200, 300) with radius 20 gives (180, 280, 220,
        // 320).
        mHoverRegion.set(x - radius, y - radius, x + radius, y + radius);
        mHoverView.init(mHoverRegion, radius, null);
        // Kept hidden at first; moveHoverViewToAnotherTarget and its animator make it visible.
        mHoverView.setVisibility(View.INVISIBLE);
        // Added on every hover enter and removed in handleHoverExit, so each enter and exit pair
        // adds and removes it once.
        mOverlay.add(mHoverView);
    }

    /**
     * 判断鼠标中心是否在任一目标View中，是则设为mCurrentTarget
     * @param x
     * @param y
     * @return
     */
    private boolean isCursorInAnyTarget(int x, int y) {
        // The first match in mTargets order wins when hot spots overlap. A match also sets
        // mCurrentTarget and the TARGET state; with no match, both are left as they were.
        for (TargetView target : mTargets) {
            if (target.getHotSpot().contains(x, y)) {
                mCurrentTarget = target;
                mCurrentStatus = Status.TARGET;
                return true;
            }
        }
        return false;
    }

    private boolean isCursorInTarget(TargetView target, int x, int y) {
        if (target == null) {
            return false;
        }
        // A null target counts as outside.
        return target.getHotSpot().contains(x, y);
    }

    /**
     * 将鼠标View贴紧目标View边缘
     * @param x
     * @param y
     */
    private void layoutHoverViewToTarget(int x, int y) {
        // The region takes the target's outer size but is centred on the pointer: an outer rect of
        // 100x60 with the pointer at (500, 400) gives (450, 370, 550, 430). Odd sizes lose a
        // pixel, since 101 / 2 = 50.
        Rect targetRect = mCurrentTarget.getOuterRect();
        int halfWidth = targetRect.width() / 2;
        int halfHeight = targetRect.height() / 2;
        mHoverRegion.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
        mHoverView.enter(x, y, radius, mHoverRegion, targetRect);

        LogUtils.d("target: " + mCurrentTarget.getOuterRect().toString()
                + ", x: " + x + ", y: " + y);
    }

    /**
     * 将鼠标View从目标View贴紧的边缘移动到另一个目标View mCurrentTarget
     */
    private void moveHoverViewToAnotherTarget() {
        LogUtils.d("moveHoverViewToAnotherTarget");

        // Created lazily once and reused. Listeners are attached only at creation, so repeated
        // calls don't stack them.
        if (mMoveAnimator == null) {
            mMoveAnimator = new ObjectAnimator();
            mMoveAnimator.setDuration(mMoveDuration);
            mMoveAnimator.setInterpolator(mInterpolator);
            mMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Values are read by property name; the names must match those passed to
                    // setValues below.
                    int positionX = (int) animation.getAnimatedValue("positionX");
                    int positionY = (int) animation.getAnimatedValue("positionY");
                    // The delta runs from the region's current centre to the animated position, so
                    // offsetting moves the centre onto it each frame; with centre 120 and animated
                    // value 135, the offset is 15.
                    int deltaX = positionX - mHoverRegion.centerX();
                    int deltaY = positionY - mHoverRegion.centerY();
                    float translationX = (float) animation.getAnimatedValue("translationX");
                    float translationY = (float) animation.getAnimatedValue("translationY");

                    if (mHoverView != null) {
                        mHoverView.setTranslationX(translationX);
                        mHoverView.setTranslationY(translationY);
                        mHoverRegion.offset(deltaX, deltaY);
                        mHoverView.layout(mHoverRegion.left, mHoverRegion.top, mHoverRegion.right, mHoverRegion.bottom);
                    }
                }
            });
            mMoveAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (mHoverView != null) {
                        mHoverView.setVisibility(View.VISIBLE);
                    }

                    inAnimation = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    inAnimation = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    inAnimation = false;
                }
            });
        }

        if (mHoverView != null) {
            mHoverView.setVisibility(View.VISIBLE);
            // Any running hover view animation is finished before the move begins.
            mHoverView.endAnimator();
        }
        // Cancelling first lets the new move start from the region's present centre, which the
        // start values below read.
        if (mMoveAnimator.isRunning()) {
            mMoveAnimator.cancel();
        }

        // Animates the region centre from where it is now to the new target's hot spot centre,
        // while the view's translation eases back to zero.
        PropertyValuesHolder x = PropertyValuesHolder.ofInt("positionX", mHoverRegion.centerX(), mCurrentTarget.getHotSpot().centerX());
        PropertyValuesHolder y = PropertyValuesHolder.ofInt("positionY", mHoverRegion.centerY(), mCurrentTarget.getHotSpot().centerY());
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", mHoverView.getTranslationX(), 0);
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", mHoverView.getTranslationY(), 0);
        mMoveAnimator.setValues(x, y, translationX, translationY);

        mMoveAnimator.start();

    }

    @Override
    public void handleActionDown(float x, float y) {
        // Unlike the radial helpers, coordinates are rounded, not truncated: 12.5 becomes 13.
        int intX = Math.round(x);
        int intY = Math.round(y);
        if (mCurrentTarget != null) {
            mTargetHelper.actionDown(mCurrentTarget);
        }
        mHoverView.actionDown(intX, intY);
    }

    @Override
    public void handleActionMove(float x, float y, float dx, float dy) {
        LogUtils.d("action move");
    }

    @Override
    public void handleActionUp(float x, float y) {
        int intX = Math.round(x);
        int intY = Math.round(y);

        if (mCurrentTarget != null) {
            mTargetHelper.actionUp(mCurrentTarget);
        }

        mHoverView.actionUp(intX, intY);

        // Only in REGION state does a release click. Here the pointer has left the target's hot
        // spot but is still inside the effect region, and mCurrentTarget still refers to the last
        // target.
        if (mCurrentStatus == Status.REGION && mCurrentTarget != null) {
            View targetView = mCurrentTarget.getTargetView();
            if (targetView != null) {
                targetView.performClick();
            }
        }
    }

    @Override
    public void handleHoverEnter(float x, float y) {
        int intX = Math.round(x);
        int intY = Math.round(y);
        LogUtils.d("handleHoverEnter: (" + intX + ", " + intY + ")");
        // Adds the hover view to the overlay again on every enter.
        initHoverView(intX, intY);

        mCurrentStatus = Status.NONE;
        // 判断鼠标中心是否在View中
        if (isCursorInAnyTarget(intX, intY)) {
            //根据当前目标view，来定位鼠标VIew边界
            layoutHoverViewToTarget(intX, intY);
            mCurrentStatus = Status.TARGET;

            // The target helper is notified directly here, not through the queued mInTarget.
            mTargetHelper.enter(mCurrentTarget);

            LogUtils.d("layout to target: " + mCurrentTarget.getTargetView());
        }
    }

    @Override
    public void handleHoverExit(float x, float y) {
        LogUtils.d("exit");

        ReflectionUtils.interceptPointerIcon(mParent, false);
        // Restores the default system pointer over the parent.
        mParent.setPointerIcon(PointerIcon.getSystemIcon(mContext, PointerIcon.TYPE_DEFAULT));

        if (mCurrentTarget != null) {
            // If the target's alpha differs from its recorded origin alpha, actionUpWithExit is
            // used instead of a plain exit.
            if (mCurrentTarget.getOriginAlpha() != mCurrentTarget.getTargetView().getAlpha()) {
                mTargetHelper.actionUpWithExit(mCurrentTarget);
            } else {
                mTargetHelper.exit(mCurrentTarget);
            }
            // All three references are cleared, so the next enter starts with no target.
            mCurrentTarget = null;
            mInTarget = null;
            mOutTarget = null;
        }
        if (mMoveAnimator != null && mMoveAnimator.isRunning()) {
            mMoveAnimator.cancel();
            // The cancel listener also clears this flag; it is set here explicitly as well.
            inAnimation = false;
        }
        if (mHoverView != null) {
            if (mHoverView.isInAnimation()) {
                mHoverView.endAnimator();
            }
            mHoverView.setVisibility(View.INVISIBLE);
            // Removed from the overlay; initHoverView adds it back on the next enter.
            mOverlay.remove(mHoverView);
        }
    }

    @Override
    public void handleHoverMove(float x, float y, float dx, float dy) {
        int intX = Math.round(x);
        int intY = Math.round(y);
        int intDeltaX = Math.round(dx);
        int intDeltaY = Math.round(dy);

        // 根据之前内容区域的状态处理
        // 1. TARGET
        // 2. REGION
        // 3. NONE
        switch (mCurrentStatus) {
            case TARGET:
                // Leaving the effect region from a target goes straight to NONE and queues the
                // current target's exit.
                if (!mSceneContext.isCursorInRegion(intX, intY, null)) {
                    layoutHoverViewOut(intX, intY);

                    mCurrentStatus = Status.NONE;
                    mOutTarget = mCurrentTarget;

                    LogUtils.d("TARGET: layout out target");
                } else {
                    // 判断是否在当前view中
                    if (!isCursorInTarget(mCurrentTarget, intX, intY)) {
                        // The old target's exit is queued. If another hot spot matches,
                        // isCursorInAnyTarget has already switched mCurrentTarget, so the new
                        // target's enter is queued and the view animates over.
                        mOutTarget = mCurrentTarget;
                        // 判断是否在其他view中
                        if (isCursorInAnyTarget(intX, intY)) {
                            mInTarget = mCurrentTarget;

                            moveHoverViewToAnotherTarget();

                            LogUtils.d("TARGET: move to another target");
                        } else {
                            // 在有效区域内
                            mCurrentStatus = Status.REGION;
                            LogUtils.d("TARGET: move to region");
                        }
                    } else {

                        // While either animation runs, pointer offsets are dropped rather than
                        // applied later.
                        if (!inAnimation && !(mHoverView.isInAnimation())) {
                            mSceneContext.offsetHoverRegion(intDeltaX, intDeltaY, intX, intY, mHoverRegion, mCurrentTarget, mHoverView);

                            mTargetHelper.move(mCurrentTarget, intDeltaX, intDeltaY, intX, intY, 0, 0);
                        }
                    }
                }
                break;
            case REGION:
                // 判断是否在view中
                if (isCursorInAnyTarget(intX, intY)) {
                    mCurrentStatus = Status.TARGET;
                    mInTarget = mCurrentTarget;

                    moveHoverViewToAnotherTarget();

                    LogUtils.d("REGION: move to another target");
                } else {
                    // 判断是否在选中区域内
                    if (!mSceneContext.isCursorInRegion(intX, intY, null)) {
                        layoutHoverViewOut(intX, intY);

                        mCurrentStatus = Status.NONE;
                        mOutTarget = mCurrentTarget;

                        LogUtils.d("REGION: layout out target");
                    } else {
                        // Inside the region, SceneContext decides how the view and region shift.
                        mSceneContext.offsetHoverRegion(intDeltaX, intDeltaY, intX, intY, mHoverRegion, mCurrentTarget, mHoverView);

                        mTargetHelper.move(mCurrentTarget, intDeltaX, intDeltaY, intX, intY, 0, 0);
                        LogUtils.d("REGION: move hover view");
                    }
                }
                break;
            case NONE:
                // 判断是否在view中
                if (isCursorInAnyTarget(intX, intY)) {
                    layoutHoverViewToTarget(intX, intY);
                    mCurrentStatus = Status.TARGET;
                    mInTarget = mCurrentTarget;

                    LogUtils.d("NONE: layout to target");
                } else {
                    // Otherwise the view follows the pointer by its deltas: (180, 280, 220, 320)
                    // moved by (5, -3) becomes (185, 277, 225, 317).
                    mHoverRegion.offset(intDeltaX, intDeltaY);
                    mHoverView.layout(mHoverRegion.left, mHoverRegion.top, mHoverRegion.right, mHoverRegion.bottom);
                }
                break;

            default:
                break;
        }

        // 针对TARGET move时进出的处理
        if (mOutTarget != null) {
            mTargetHelper.exit(mOutTarget);
            LogUtils.d("target: " + mOutTarget.getTargetView() + " out");
            mOutTarget = null;
            // Entering NONE drops the current target, so a later release does not act on it.
            if (mCurrentStatus == Status.NONE && mCurrentTarget != null) {
                mCurrentTarget = null;
            }
        }
        if (mInTarget != null) {
            mTargetHelper.enter(mInTarget);
            LogUtils.d("target: " + mInTarget.getTargetView() + " in");
            mInTarget = null;
        }
    }

    /**
     * 将Hover View从目标View贴紧的边缘移动到鼠标中心点原来的位置
     * @param x
     * @param y
     */
    protected void layoutHoverViewOut(int x, int y) {
        LogUtils.d("layout hover view out");

        // Stops any move animation, so its frame updates no longer change the region or
        // translation.
        if (mMoveAnimator != null && mMoveAnimator.isRunning()) {
            mMoveAnimator.cancel();
            inAnimation = false;
        }
        // Translation is cleared before exit, so the view leaves from its laid-out position.
        mHoverView.setTranslationX(0);
        mHoverView.setTranslationY(0);
        mHoverView.exit(x, y, mHoverRegion);
    }

    @Override
    protected void updateHoverEffectRegion() {
        // The scene's effect region is rebuilt from the current target list.
        mSceneContext.setEffectRegion(mTargets);
    }
}
