/*
 * Click listener that passes a click to onMultiClick only when the minimum delay has passed since
 * the last accepted click.
 */
package com.syrotro.ui.widget;

import android.view.View;

public abstract class OnMultiClickListener implements View.OnClickListener {

    //两次点击按钮之间的点击间隔不能少于1000毫秒
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Static, so one accepted click blocks every instance for the next second; rejected clicks
     * leave it unchanged.
     */
    private static long lastClickTime;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onMultiClick(v);
        }
    }


    public abstract void onMultiClick(View v);
}
