/*
 * Horizontal scroll container for the outline sorter that hands touches to a running drag instead
 * of scrolling. While the sorter reports a drag, touches go to the drag, interception is turned
 * off and scrollBy does nothing; otherwise the stock scroll view behaviour runs. Each draw reuses
 * Scroll.updateVisibleChildren to load items that are now on screen, and each scroll change
 * notifies the parent view. setNormalView must be called before the first touch, draw or scroll,
 * because every override dereferences the views it sets.
 */
package emo.pg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import app.render.ShapeRenderer;

public class HScroll extends HorizontalScrollView {
	/** 父视图 **/
    private PgOutlineView normalView;
    private OutlineSorterView outlineView;

    public HScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While dragging, every event is consumed here: MOVE and UP drive the drag, CANCEL ends it
        // without a move, others are dropped, and nothing scrolls.
        if (outlineView.isDragging()) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                outlineView.onDragMove(ev);
            }

            if (ev.getAction() == MotionEvent.ACTION_UP) {
                outlineView.onDragRelease(ev);
            } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                outlineView.cancelDrag();
            }
        } else {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Scroll.updateVisibleChildren(this, outlineView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false keeps the scroll view from taking over the gesture mid-drag, so the
        // sorter keeps receiving it.
        if (outlineView.isDragging()) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        normalView.refreshNoteHint(false);
        normalView.onScrollChange(this, x, y, oldX, oldY);
    }

    @Override
    public void scrollBy(int x, int y) {
        // Programmatic scrolling is dropped during a drag so the content does not move under the
        // dragged item.
        if (!outlineView.isDragging()) {
            super.scrollBy(x, y);
        }
    }
    
    public void setNormalView(PgOutlineView view) {
    	this.normalView = view;
    	this.outlineView = view.getOutlineView();
    	ShapeRenderer.useSoftwareLayer(this);
    }
}
