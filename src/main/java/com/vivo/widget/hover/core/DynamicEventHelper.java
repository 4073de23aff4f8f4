/*
 * Tracks which child of the parent view the hover pointer is over and drives enter, move and exit
 * effects through the target helper set in initView. A hover move keeps the current target while
 * the pointer stays in its inner rect. Otherwise the old target exits and the topmost visible
 * child under the pointer becomes the new one. Presses and releases go to the helper for the
 * current target, and subclasses supply moveTarget.
 */
package com.vivo.widget.hover.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.base.TargetEventHelper;
import com.vivo.widget.hover.target.SmoothAnimHelper;
import com.vivo.widget.hover.view.TargetView;

public abstract class DynamicEventHelper extends HoverEventHelper {
    //临时变量
    private final Rect mTargetRect = new Rect();

    public DynamicEventHelper(Context context, ViewGroup parent, AbsHoverView hoverView) {
        super(context, parent, hoverView);
    }

    @Override
    protected void initView() {
        // mTargetHelper is inherited, and it is assigned here so every enter, exit, press and
        // release below goes through a SmoothAnimHelper.
        mTargetHelper = new SmoothAnimHelper();
    }

    @Override
    protected void updateHoverEffectRegion() {

    }

    @Override
    public void handleHoverEnter(float x, float y) {

    }

    @Override
    public void handleHoverMove(float x, float y, float dx, float dy) {
        // Coordinates are truncated to int. While they stay inside the current target's inner
        // rect, moves only feed moveTarget without a new enter.
        if (mCurrentTarget != null && mCurrentTarget.getInnerRect().contains((int) x, (int) y)) {
            moveTarget((int) x, (int) y, dx, dy);
        } else {
            if (mCurrentTarget != null) {
                onTargetExit(mCurrentTarget, x, y);
                mCurrentTarget = null;
            }
            // Scans from the last child down, so where children overlap the one drawn on top wins.
            // If no visible child contains the point, there is no target and moveTarget is not
            // called.
            for (int i = mParent.getChildCount() - 1; i >= 0; i--) {
                final View child = mParent.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    // The hit area is the child's bounds minus its padding, in parent coordinates.
                    // For example, left 100 with padding 10 gives l = 110, so x = 105 misses this
                    // child.
                    final int l = child.getLeft() + child.getPaddingLeft();
                    final int t = child.getTop() + child.getPaddingTop();
                    final int r = child.getRight() - child.getPaddingRight();
                    final int b = child.getBottom() - child.getPaddingBottom();
                    mTargetRect.set(l, t, r, b);
                    if (mTargetRect.contains((int) x, (int) y)) {
                        mCurrentTarget = new TargetView(child);
                        // Copies the bounds because mTargetRect is scratch state reused on the
                        // next scan.
                        mCurrentTarget.getInnerRect().set(mTargetRect);
                        // Enter fires before the first moveTarget, and the return stops the scan
                        // at the first hit.
                        onTargetEnter(mCurrentTarget, x, y);
                        moveTarget((int) x, (int) y, dx, dy);
                        return;
                    }
                }
            }
        }
    }


    protected abstract void moveTarget(int x, int y, float dx, float dy);


    @Override
    public void handleHoverExit(float x, float y) {
        // Clearing the target makes the next hover move start a fresh scan.
        if (mCurrentTarget != null) {
            onTargetExit(mCurrentTarget, x, y);
            mCurrentTarget = null;
        }
    }

    @Override
    public void handleActionDown(float x, float y) {
        // Nothing happens when no child is hovered.
        if (mCurrentTarget != null && mTargetHelper != null) {
            mTargetHelper.actionDown(mCurrentTarget);
        }
    }

    @Override
    public void handleActionMove(float x, float y, float dx, float dy) {

    }

    @Override
    public void handleActionUp(float x, float y) {
        if (mCurrentTarget != null && mTargetHelper != null) {
            mTargetHelper.actionUp(mCurrentTarget);
        }
    }

    protected void onTargetEnter(@NonNull TargetView target, float x, float y) {
        if (target == null || mTargetHelper == null) {
            return;
        }
        // The coefficients are copied onto each new target before enter, so changes to them apply
        // from the next target entered.
        target.setScaleCoefficient(mScaleCoefficient);
        target.setMoveCoefficientY(mMoveCoefficientY);
        target.setMoveCoefficientX(mMoveCoefficientX);
        mTargetHelper.enter(target);
    }

    protected void onTargetExit(@NonNull TargetView target, float x, float y) {
        if (mTargetHelper != null && target != null) {
            mTargetHelper.exit(target);
        }
    }
}
