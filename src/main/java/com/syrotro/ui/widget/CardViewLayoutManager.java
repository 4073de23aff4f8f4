/*
 * A linear layout manager that keeps the RecyclerView from scrolling on its own when a child gains
 * focus or asks for a rectangle to be shown. Focus changes inside a card, such as an edit text
 * taking focus, therefore leave the list where it is.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CardViewLayoutManager extends LinearLayoutManager {
  public CardViewLayoutManager(Context context) {
    super(context);
  }

  public CardViewLayoutManager(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
  }

  public CardViewLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override public boolean onRequestChildFocus(@NonNull RecyclerView parent, @NonNull RecyclerView.State state,
      @NonNull View child, @Nullable View focused) {

    // Returning true reports the focus request as handled, which skips the default scroll that
    // would bring the focused child into view.
    return true;
  }

  @Override
  public boolean requestChildRectangleOnScreen(@NonNull RecyclerView parent, @NonNull View child, @NonNull Rect rect,
      boolean immediate, boolean focusedChildVisible) {
    // Returning false reports that no scroll happened, so a child asking to be shown, for example
    // as its cursor moves, does not move the list.
    return false;
  }
}
