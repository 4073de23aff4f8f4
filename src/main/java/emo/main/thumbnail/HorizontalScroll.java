/*
 * A horizontal scroll view that reports its scroll position to a listener while a finger drags it.
 * After the finger lifts, it polls the position on a handler every scrollDealy milliseconds until
 * two readings match, which ends the fling. setHandler and setOnScrollStateChangedListener must
 * both be called before touch events arrive, because onTouchEvent uses both directly.
 */
package emo.main.thumbnail;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HorizontalScroll extends HorizontalScrollView {

	private Handler mHandler;
	private ScrollViewListener scrollViewListener;
	/**
	 * Start value far from any real position, so the first poll after lifting normally sees a
	 * change.
	 */
	private int currentX = -9999999;
	private ScrollType scrollType = ScrollType.IDLE;
	/**
	 * Delay in milliseconds between polls, passed to postDelayed.
	 */
	private int scrollDealy = 100;
	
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
			case MotionEvent.ACTION_MOVE:
				scrollType = ScrollType.TOUCH_SCROLL;
				scrollViewListener.onScrollChanged(getScrollX());
				
				// Drops any pending poll from an earlier release, so only one polling loop runs
				// after the next lift.
				mHandler.removeCallbacks(scrollRunnable);
				break;
			case MotionEvent.ACTION_UP:
				mHandler.post(scrollRunnable);
				break;
		}
		return super.onTouchEvent(ev);
	}
	
	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	public void setOnScrollStateChangedListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}
	
	private Runnable scrollRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Two equal readings one delay apart mean scrolling stopped: the state becomes IDLE,
			// the final position is reported and the loop ends. Otherwise the new position is
			// stored and reported, and the check is rescheduled. For example, readings 300 then
			// 300 stop the loop.
			if (getScrollX() == currentX) {
				scrollType = ScrollType.IDLE;
				if (scrollViewListener != null) {
					scrollViewListener.onScrollChanged(currentX);
				}
				mHandler.removeCallbacks(this);
				return;
			} else {
				scrollType = ScrollType.FLING;
				currentX = getScrollX();
				if (scrollViewListener != null) {
					scrollViewListener.onScrollChanged(currentX);
				}
				mHandler.postDelayed(this, scrollDealy);
			}
		}
	};
	
	enum ScrollType {
		IDLE, TOUCH_SCROLL, FLING
	}
	
	public interface ScrollViewListener {
		void onScrollChanged(int currentX);
	}
	
}
