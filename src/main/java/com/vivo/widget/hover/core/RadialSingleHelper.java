/*
 * Drives a single hover view that treats the whole parent as one target instead of looking for
 * child views. initView creates a SmoothAnimHelper and a TargetView wrapping the parent itself. It
 * also adds the hover view to the parent's overlay and hides the system pointer over the parent.
 * Hover enter copies this helper's scale and move coefficients into that target, stretches its
 * inner rect to the full parent size and enters the hover view. Hover moves pass truncated deltas
 * to the target helper and the absolute position to the hover view's axis. Presses and releases
 * reach only the target helper, never the hover view.
 */
package com.vivo.widget.hover.core;

import android.content.Context;
import android.view.PointerIcon;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.base.TargetEventHelper;
import com.vivo.widget.hover.target.SmoothAnimHelper;
import com.vivo.widget.hover.view.RadialRoundRectView;
import com.vivo.widget.hover.view.TargetView;

/**
 * 普通灵动框帮助类
 *
 */
public class RadialSingleHelper extends HoverEventHelper {

    /**
     * 灵动框帮助类
     *
     * @param context 上下文，一般用Activity
     * @param parent 事件处理范围
     */
    public RadialSingleHelper(Context context, ViewGroup parent) {
        this(context, parent, new RadialRoundRectView(context));
    }

    /**
     * 灵动框帮助类
     *
     * @param context 上下文，一般用Activity
     * @param parent 事件处理范围
     * @param hoverView 灵动框view，可以自定义RadialView以达到完全自定义灵动框的目的
     */
    public RadialSingleHelper(Context context, ViewGroup parent, AbsHoverView hoverView) {
        super(context, parent, hoverView);
    }


    /**
     * Does nothing here; the only target is the parent, whose rect is set on each hover enter.
     */
    @Override
    protected void updateHoverEffectRegion() {

    }

    private void updateCurrentTarget() {
        // Null until initView creates the target. Because this runs on every hover enter,
        // coefficient changes made between hovers take effect on the next one.
        if (mCurrentTarget != null) {
            mCurrentTarget.setScaleCoefficient(mScaleCoefficient);
            mCurrentTarget.setMoveCoefficientY(mMoveCoefficientY);
            mCurrentTarget.setMoveCoefficientX(mMoveCoefficientX);
        }
    }

    @Override
    public void handleActionDown(float x, float y) {
        if (mTargetHelper != null && mCurrentTarget != null) {
            mTargetHelper.actionDown(mCurrentTarget);
        }
    }

    @Override
    public void handleActionMove(float x, float y, float dx, float dy) {
        if(mHoverView != null) {
            // Unlike RadialHelper, the axis here is the raw parent coordinate, with no subtraction
            // of the hover view's left or top.
            mHoverView.setAxis((int) x, (int) y);
            mHoverView.invalidate();
        }
    }

    @Override
    public void handleActionUp(float x, float y) {
        if (mTargetHelper != null && mCurrentTarget != null) {
            mTargetHelper.actionUp(mCurrentTarget);
        }
    }

    @Override
    public void handleHoverEnter(float x, float y) {
        updateCurrentTarget();
        if (mCurrentTarget != null && mTargetHelper != null && mHoverView != null) {
            mTargetHelper.enter(mCurrentTarget);

            // Resets the target's inner rect in place to the full parent bounds; a 1080x2000
            // parent gives (0, 0, 1080, 2000).
            mCurrentTarget.getInnerRect().set(0, 0, mParent.getWidth(), mParent.getHeight());
            mHoverView.enter((int) x, (int) y, radius, mCurrentTarget.getInnerRect(), null);
            // The axis is set after enter, in parent coordinates.
            mHoverView.setAxis((int) x, (int) y);
        }
    }

    @Override
    public void handleHoverExit(float x, float y) {
        if (mCurrentTarget != null && mTargetHelper != null && mHoverView != null) {
            mTargetHelper.exit(mCurrentTarget);

            mHoverView.exit((int) x, (int) y, null);
        }
    }

    @Override
    public void handleHoverMove(float x, float y, float deltaX, float deltaY) {
        if(mCurrentTarget != null && mTargetHelper != null && mHoverView != null) {
            // Position and deltas are truncated to int. The target moves first, then the hover
            // view's axis follows the pointer.
            mTargetHelper.move(mCurrentTarget, (int) deltaX, (int) deltaY, (int) x, (int) y, 0, 0);

            mHoverView.setAxis((int) x, (int) y);
            mHoverView.invalidate();
        }
    }

    @Override
    protected void initView() {
        // A new SmoothAnimHelper is created on each init.
        mTargetHelper = new SmoothAnimHelper();
        // The target wraps the parent itself, so it covers the whole handling area.
        mCurrentTarget = new TargetView(mParent);

        mOverlay = mParent.getOverlay();
        if(mHoverView != null) {
            mOverlay.add(mHoverView);
        }

        // Hides the system pointer over the whole parent, leaving the hover view as the visible
        // cursor.
        mParent.setPointerIcon(PointerIcon.getSystemIcon(mContext, PointerIcon.TYPE_NULL));
    }
}
