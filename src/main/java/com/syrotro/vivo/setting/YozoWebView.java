/*
 * WebView that reports touch gestures to one optional listener: each press and release, and a
 * double tap when a release follows the previous counted release within the platform double-tap
 * timeout. A single tap is confirmed 350 ms after a short press that did not move, as long as no
 * double tap was seen in the meantime. Every event still reaches WebView's own handling.
 */
package com.syrotro.vivo.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

public class YozoWebView extends WebView {

    public YozoWebView(Context context) {
        super(context);
    }

    /**
     * Posts the delayed single-tap check; created without a Looper argument, so it uses the looper
     * of the thread that constructs the view.
     */
    private Handler handler = new Handler();

    private long clickTime;  //记录按下的时间
    private long preTime;    //记录前一次点击的时间
    /**
     * Reset on every press and set on a double-tap release; the delayed runnable reads it to drop
     * a pending single tap.
     */
    private boolean isDoubleClick = false;
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isDoubleClick = false;
            clickTime = System.currentTimeMillis();

            x_down = (int) event.getX();
            y_down = (int) event.getY();
            if (onTouchScreenListener != null) {
                onTouchScreenListener.onTouchScreen();
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (onTouchScreenListener != null) {
                onTouchScreenListener.onReleaseScreen();
            }
            long currentTime = System.currentTimeMillis();

            // A double tap returns here before preTime is updated, so the next release is still
            // timed from the release before the double tap.
            if (currentTime - preTime < ViewConfiguration.getDoubleTapTimeout()) {
                isDoubleClick = true;
                if (onTouchScreenListener != null) {
                    onTouchScreenListener.onDoubleTap();
                }
                return super.onTouchEvent(event);
            }
            // Single-tap candidate: held for under 300 ms and released on the same integer pixel
            // where it went down.
            if (currentTime - clickTime < 300 && x_down == (int)event.getX() && y_down == (int)event.getY()) {

                //短按且未移动，延迟确认是否为单击
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //再次判断下是否为双击事件
                        if (!isDoubleClick && onTouchScreenListener != null) {
                            //这里是单击事件要做的事情
                            onTouchScreenListener.onSingleTapConfirmed();
                        }
                    }
                }, 350);//延迟350毫秒执行

            }

            preTime = currentTime;
        }

        return super.onTouchEvent(event);
    }


    private int x_down;
    private int y_down;

    public void setOnTouchScreenListener(OnTouchScreenListener onTouchScreenListener) {
        this.onTouchScreenListener = onTouchScreenListener;
    }

    private OnTouchScreenListener onTouchScreenListener;

    public interface OnTouchScreenListener {
        void onTouchScreen();

        void onDoubleTap();

        void onSingleTapConfirmed();

        void onReleaseScreen();
    }
}
