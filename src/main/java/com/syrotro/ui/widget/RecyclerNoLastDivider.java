/*
 * Puts a divider after every row except the last, below each row for the vertical orientation or
 * to its right otherwise. getItemOffsets reserves space the size of the divider and onDraw paints
 * into that space. Both use isLast to skip the final row, and neither does anything until
 * setDrawable has given a divider.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider between the rows of a list, none after the last row.
 */
public class RecyclerNoLastDivider extends RecyclerView.ItemDecoration {

    private final int orientation;
    private Drawable divider;

    /**
     * @param orientation DividerItemDecoration.VERTICAL (lines under rows) or HORIZONTAL
     */
    public RecyclerNoLastDivider(Context context, int orientation) {
        this.orientation = orientation;
    }

    public void setDrawable(@NonNull Drawable drawable) {
        divider = drawable;
    }

    private boolean isLast(View child, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(child);
        // Also counts as last when there is no adapter or the child has no adapter position, for
        // example while it is being removed, so no divider is drawn for it.
        return adapter == null || position == RecyclerView.NO_POSITION || position >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (divider == null || isLast(view, parent)) {
            // No space is reserved without a divider or after the last row.
            outRect.setEmpty();
        } else if (orientation == RecyclerView.VERTICAL) {
            // Vertical lists make room below the row, as tall as the divider's intrinsic height.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Only rows attached now are drawn; each divider starts at its row's bottom or right edge,
        // inside the space reserved in getItemOffsets.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            if (orientation == RecyclerView.VERTICAL) {
                int top = child.getBottom();
                // Spans the list's width less its left and right padding.
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight();
                divider.setBounds(left, parent.getPaddingTop(), left + divider.getIntrinsicWidth(),
                        parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
