/*
 * Turns a WebView's raw touches into press, release, double-tap and delayed single-tap callbacks
 * on one optional listener. A down event records the time and integer position and clears
 * doubleTapped. An up event compares its time with the previous up to detect a double tap;
 * otherwise it schedules a single-tap check on tapHandler that a following double tap cancels.
 * Every event still reaches WebView's own handling.
 */
package app.preview;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

public class GestureWebView extends WebView {
    private long downTime;
    private int downX, downY;
    private TouchListener touchListener;
    private long lastTapTime;

    private Handler tapHandler = new Handler();

    private boolean doubleTapped = false;

    public GestureWebView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            doubleTapped = false;
            downTime = System.currentTimeMillis();
            downX = (int) e.getX();
            downY = (int) e.getY();
            if (touchListener != null) {
                touchListener.onTouchScreen();
            }
        }
        if (e.getAction() == MotionEvent.ACTION_UP) {
            if (touchListener != null) {
                touchListener.onReleaseScreen();
            }
            long tapTime = System.currentTimeMillis();
            // The gap is measured from the last up that was not a double tap, because the
            // double-tap branch returns before lastTapTime is updated. With a 300 ms timeout, ups
            // at 0, 200 and 400 ms give one double tap followed by a plain tap.
            long timeDelta = tapTime - lastTapTime;
            if (timeDelta < ViewConfiguration.getDoubleTapTimeout()) {
                doubleTapped = true;
                if (touchListener != null) {
                    touchListener.onDoubleTap();
                }
                return super.onTouchEvent(e);
            }

            // A short tap without movement becomes a single tap unless a second tap follows
            if (((tapTime - downTime) < 300) && (downX == (int) e.getX()) && (downY == (int) e.getY())) {
                // A press shorter than 300 ms that lifts on the same pixel is checked 350 ms
                // later. If a second tap lifts before then, its down clears the flag and its up
                // sets it again, so the runnable skips the single tap.
                tapHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!doubleTapped) {
                            touchListener.onSingleTapConfirmed();
                        }
                    }
                }, 350);
            }
            lastTapTime = tapTime;
        }

        return super.onTouchEvent(e);
    }

    public void setOnTouchScreenListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface TouchListener {
        void onTouchScreen();

        void onSingleTapConfirmed();

        void onDoubleTap();

        void onReleaseScreen();
    }
}
