/*
 * A linear snap helper that can also snap the RecyclerView to whichever visible child currently
 * holds focus. attachToRecyclerView keeps the view so that snapToTargetFocusedView can later find
 * the focused child and smooth-scroll by the distance the base helper computes. The helper must be
 * attached before snapToTargetFocusedView is called.
 */
package com.syrotro.ui.widget;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CardViewSnapHelper extends LinearSnapHelper {

    RecyclerView recyclerView;

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public View findFocusedSnapView(RecyclerView.LayoutManager layoutManager) {
        // Only children currently laid out are checked. The first one holding focus, either itself
        // or through a descendant, is returned, and null if none does.
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }
        View closestChild = null;

        for (int i = 0; i < childCount; i++) {

            final View child = layoutManager.getChildAt(i);
            if (child != null && child.hasFocus()) {
                closestChild = child;
                break;
            }
        }
        return closestChild;
    }

    public void snapToTargetFocusedView() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View snapView = findFocusedSnapView(layoutManager);
        // 只有存在获得焦点的子项时才滚动到对齐位置
        if (snapView != null && snapView.hasFocus()) {
            // LinearSnapHelper returns the x and y offsets that center the child. A result of all
            // zeros means the child is already aligned, so no scroll starts.
            int[] snapDistance = calculateDistanceToFinalSnap(layoutManager, snapView);
            if (snapDistance != null && (snapDistance[0] != 0 || snapDistance[1] != 0)) {
                recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);
            }
        }
    }
}
