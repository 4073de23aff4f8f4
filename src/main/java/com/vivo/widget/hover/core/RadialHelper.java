/*
 * Feeds the pointer events that DynamicEventHelper handles into a radial hover view drawn in the
 * parent's overlay. Presses and releases go to the hover view as integer coordinates. Moves first
 * re-express the pointer position relative to the hover view's top-left corner, then redraw. On
 * target entry the system pointer is hidden over that target. The hover view then takes the
 * target's inner rect and scale coefficient, and a RadialView also takes the target's starting
 * translation. On each moveTarget call the hover view copies the target's current translation.
 */
package com.vivo.widget.hover.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.TargetEventHelper;
import com.vivo.widget.hover.view.RadialRoundRectView;
import com.vivo.widget.hover.view.RadialView;
import com.vivo.widget.hover.view.TargetView;

/**
 * 灵动框帮助类
 *
 */
public class RadialHelper extends DynamicEventHelper {

    /**
     * 灵动框帮助类
     *
     * @param context 上下文，一般用Activity
     * @param parent 事件处理范围
     */
    public RadialHelper(@NonNull Context context, @NonNull ViewGroup parent) {
        // Defaults the hover view to a RadialRoundRectView built from the same context.
        this(context, parent, new RadialRoundRectView(context));
    }

    /**
     * 灵动框帮助类
     *
     * @param context 上下文，一般用Activity
     * @param parent 事件处理范围
     * @param hoverView 灵动框view
     */
    public RadialHelper(@NonNull Context context, @NonNull ViewGroup parent, @NonNull AbsHoverView hoverView) {
        super(context, parent, hoverView);
    }

    @Override
    public void handleActionDown(float x, float y) {
        // The base handling runs before the hover view sees the press; the int casts truncate, so
        // 12.9 becomes 12.
        super.handleActionDown(x, y);

        if(mHoverView != null) {
            mHoverView.actionDown((int) x, (int) y);
        }
    }

    @Override
    public void handleActionMove(float x, float y, float dx, float dy) {
        super.handleActionMove(x, y, dx, dy);

        if(mHoverView != null) {
            // Converts the parent coordinate into the hover view's own frame: with the view's left
            // at 100 and x at 130.7, the axis x is 130 - 100 = 30.
            mHoverView.setAxis((int) x - mHoverView.getLeft(), (int) y - mHoverView.getTop());
            mHoverView.invalidate();
        }
    }

    @Override
    public void handleActionUp(float x, float y) {
        super.handleActionUp(x, y);

        if(mHoverView != null) {
            mHoverView.actionUp((int) x, (int) y);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // An overlay view is drawn on top of the parent's children without taking part in the
        // parent's layout.
        mOverlay = mParent.getOverlay();
        mOverlay.add(mHoverView);
        // Initialised with no region rect, only the inherited radius.
        mHoverView.init(null, radius, null);
        // Starts as an empty box at the parent's top-left corner.
        mHoverView.layout(0, 0, 0, 0);
    }

    @Override
    protected void moveTarget(int x, int y, float deltaX, float deltaY) {
        // If any of the three is missing, the move does nothing.
        if (mHoverView == null || mCurrentTarget == null || mTargetHelper == null) {
            return;
        }
        // The target's translation is read only after this call, so the hover view picks up
        // whatever the move changed.
        mTargetHelper.move(mCurrentTarget, (int) deltaX, (int) deltaY, x, y, 0, 0);

        View target = mCurrentTarget.getTargetView();
        //移动坐标系，使初始位置为(0, 0)
        mHoverView.setAxis(x - mHoverView.getLeft(), y - mHoverView.getTop());
        // The hover view copies the target's translation, so both are shifted by the same offset.
        mHoverView.setTranslationX(target.getTranslationX());
        mHoverView.setTranslationY(target.getTranslationY());
        mHoverView.invalidate();
    }

    @Override
    protected void onTargetEnter(@NonNull TargetView targetView, float x, float y) {
        View target = targetView.getTargetView();
        // Done before the base call and before the null check, so the pointer icon is hidden even
        // when there is no hover view.
        target.setPointerIcon(PointerIcon.getSystemIcon(mContext, PointerIcon.TYPE_NULL));
        super.onTargetEnter(targetView, x, y);
        if (mHoverView == null) {
            return;
        }

        Rect rect = targetView.getInnerRect();

        // Only RadialView subclasses receive the starting offset; other AbsHoverView types skip
        // it.
        if (mHoverView instanceof RadialView) {
            // 初始偏移量设置
            ((RadialView) mHoverView).initTranslation(target.getTranslationX(), target.getTranslationY());
        }
        // The target's scale coefficient is handed over before enter is called.
        mHoverView.setScaleCoefficient(targetView.getScaleCoefficient());
        mHoverView.enter((int) x, (int) y, radius, rect, null);
    }

    @Override
    protected void onTargetExit(@NonNull TargetView targetView, float x, float y) {
        super.onTargetExit(targetView, x, y);

        if (mHoverView != null) {
            // The scale coefficient is refreshed from the target before exit, as on entry.
            mHoverView.setScaleCoefficient(targetView.getScaleCoefficient());
            mHoverView.exit((int) x, (int) y, null);
        }
    }

    /**
     * 设置灵动框View
     * @param hoverView 灵动框View，可以自定义RadialView以达到完全自定义灵动框的目的
     */
    @Override
    public void setHoverView(AbsHoverView hoverView) {
        // Delegates entirely to the base class.
        super.setHoverView(hoverView);
    }
}
