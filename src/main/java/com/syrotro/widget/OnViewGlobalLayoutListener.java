package com.syrotro.widget;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Caps a view's width at maxWidth after each layout pass.
 */
public class OnViewGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private View view;
    private int maxWidth = 500;
    public OnViewGlobalLayoutListener(View view,int maxWidth){
        this.view = view;
        this.maxWidth = maxWidth;
    }
    @Override
    public void onGlobalLayout() {
        Log.i("layoutdebug",view.getWidth()+"");
        if (view.getWidth() > maxWidth) {
            // The params are changed and a new layout is requested, so the capped width takes
            // effect on the next layout pass.
            view.getLayoutParams().width = maxWidth;
            view.requestLayout();
        }
    }
}
