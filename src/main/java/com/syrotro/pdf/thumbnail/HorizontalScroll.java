/*
 * Extends HorizontalScrollView to report its scroll state to a listener. Moving a finger marks a
 * touch scroll. Lifting it starts a check, posted on the supplied handler, that polls the scroll
 * position every 100 ms until it stops changing. setHandler must be called before touch events
 * arrive, since both the up and the move case use the handler.
 */
package com.syrotro.pdf.thumbnail;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HorizontalScroll extends HorizontalScrollView {

    /**
     * 上次记录的水平滚动位置
     */
    private int currentX=-9999999;

    /**
     * 拖动类型
     */
    private ScrollType scrollType = ScrollType.IDLE;

    /**
     * 手指离开屏幕后检测滚动是否停止的间隔(毫秒)
     */
    private int scrollDealy = 100;

    private Handler mHandler;

    private ScrollViewListener scrollViewListener;

    enum ScrollType {
        IDLE, TOUCH_SCROLL, FLING
        //空闲、触摸滚动、惯性滚动
    }

    public HorizontalScroll(Context context) {
        super(context);
    }

    public HorizontalScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                //首先发一个当用户抬起手指时滑动位置的runnable
                mHandler.post(scrollRunnable);

                break;
            case MotionEvent.ACTION_MOVE:
                scrollType = ScrollType.TOUCH_SCROLL;
                if (scrollViewListener != null) {
                    // Reports currentX, the position recorded by the last check rather than the
                    // live scroll position, and cancels any pending check because the finger is
                    // down again.
                    scrollViewListener.onScrollChanged(currentX);
                }
                mHandler.removeCallbacks(scrollRunnable);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 1、手指离开屏幕
     * 2、scroll已经稳定
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Two samples 100 ms apart at the same position mean the scroll has settled: the state
            // turns IDLE and polling stops. Otherwise the scroll counts as a fling, the listener
            // still gets the previous sample, the new position is recorded and another check is
            // posted.
            if (HorizontalScroll.this.getScrollX() == currentX) {
                scrollType = ScrollType.IDLE;
                if (scrollViewListener != null) {
                    scrollViewListener.onScrollChanged(currentX);
                }
                mHandler.removeCallbacks(this);
                return;
            } else {
                scrollType = ScrollType.FLING;
                if (scrollViewListener != null) {
                    scrollViewListener.onScrollChanged(currentX);
                }
            }
            currentX = HorizontalScroll.this.getScrollX();
            HorizontalScroll.this.mHandler.postDelayed(this, scrollDealy);
        }
    };

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void setOnScrollStateChangedListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public interface ScrollViewListener {


        /**
         * 监听中scroll的各种回调
         *
         * @param newX 记录的水平滚动位置
         */
        void onScrollChanged(int newX);
    }
}
