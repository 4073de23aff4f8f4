/*
 * Scroll view for note text that turns a short tap into a listener callback while leaving scroll
 * gestures to ScrollView.
 */
package emo.pg.animatic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 备注的Scroll
 */
public class RemarksScrollView extends ScrollView
{

    /**
     * Touch position at ACTION_DOWN, compared with the position at ACTION_UP.
     */
    private int downX;
    private int downY;
    private Refreshable listener;

    public RemarksScrollView(Context context)
    {
        super(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_UP:
                int yDist = y - downY;
                int xDist = x - downX;
                // Under 5 px of movement on both axes counts as a tap: down at (100,200) and up at
                // (103,198) calls the listener and consumes the up event, while up at (100,210)
                // goes on to ScrollView.
                if (Math.abs(yDist) < 5 && Math.abs(xDist) < 5 && listener != null)
                {
                    listener.refresh();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setRemarksScrollListener(Refreshable listener)
    {
        this.listener = listener;
    }
}
