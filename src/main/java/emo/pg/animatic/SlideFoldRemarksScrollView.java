/*
 * Scroll view for the notes panel that turns short taps and mostly horizontal swipes into stop,
 * next and previous calls on a PlayController, and leaves every other touch to normal scrolling.
 */
package emo.pg.animatic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.syrotro.architecture.tools.Loger;

public class SlideFoldRemarksScrollView extends ScrollView {
    private int lastX;
    private int lastY;
    private PlayController listener;

    public SlideFoldRemarksScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideFoldRemarksScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SlideFoldRemarksScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int curX = (int) ev.getX();
        int curY = (int) ev.getY();
        int offsetValue = 100;
        int maxOffsetValue = 500;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start point that the release position is measured against.
                lastX = curX;
                lastY = curY;
                break;

            case MotionEvent.ACTION_UP:
                Loger.d("x="+curX+", lastX="+lastX+", Math.abs(lastX-x)="+Math.abs(lastX-curX));
                Loger.d("y="+curY+", lastY="+lastY+", Math.abs(lastY-y)="+Math.abs(lastY-curY));
                // 手指移动的距离很小时视为点击
                if (Math.abs(curY-lastY) < 10 && Math.abs(curX-lastX) < 10){
                    if (listener != null) {
                        listener.stop();
                        return true;
                    }
                }else if (Math.abs(lastY - curY) < maxOffsetValue) {
                    // 向左滑动为下一页，反之上一页
                    if (lastX - curX > offsetValue) {
                        if (listener != null) listener.next();
                        return true;
                    } else if (curX - lastX > offsetValue) {
                        if (listener != null) listener.previous();
                        return true;
                    }
                }
                break;
        }

        // Moves, other actions and unmatched releases reach ScrollView, so the content still
        // scrolls.
        return super.onTouchEvent(ev);
    }

    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, y);
        Loger.d("x="+x+", y="+y);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        Loger.d("x="+x+", y="+y);
    }

    public void setFoldRemarksListener(PlayController listener){
        this.listener = listener;
    }
}
