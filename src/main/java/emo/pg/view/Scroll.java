/*
 * Vertical scroll container for the outline sorter that forwards touches to a running drag and
 * notifies the parent view on scroll. After each draw it loads outline items that have come into
 * view. Its static visibility pass is also used by the horizontal container. setNormalView must
 * run before touches, draws or scrolls reach this view.
 */
package emo.pg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import app.render.ShapeRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据当前可见区域自动加载文件内容
 * 
 */
public class Scroll extends ScrollView {
	/** 父视图 **/
	private PgOutlineView normalView;
	private OutlineSorterView outlineView;

	public Scroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// During a drag every event is consumed and nothing scrolls; without a drag the normal
		// dispatch runs.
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
		updateVisibleChildren(this, outlineView);
	}

	/**
	 * 滚动监听
	 * @param x
	 * @param y
	 * @param oldX
	 * @param oldY
	 */
	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		normalView.refreshNoteHint(false);
		normalView.onScrollChange(this, x, y, oldX, oldY);
	}
	
	/**
	 * 计算显示区域内的子视图并加载尚未加载的内容
     * 可见项多于2个时, 提前加载前后各2项
	 * 
	 * @param view
	 * @param ov
	 */
	public static void updateVisibleChildren(View view, OutlineSorterView ov) {
		if (ov == null || view == null) {
			return;
		}

		Rect rect = new Rect();
		view.getHitRect(rect);

		int childCount = ov.getChildCount();
		List<Integer> visibleIndexList = new ArrayList<Integer>();
		for (int i = 0; i < childCount; i++) {
			View v = ov.getChildAt(i);
			if (v != null && v instanceof OutlineItemStyle) {
				// Each item is first flagged with its own on-screen state, so items that scrolled
				// away stop drawing.
				boolean isVisible = v.getLocalVisibleRect(rect);
				((OutlineItemStyle) v).setVisibleDraw(isVisible);
				// 判断是否显示到屏幕中
				if (isVisible) {
					visibleIndexList.add(i);
				}
			}
		}

		// Example: visible children 4, 5 and 6 become 2, 3, 4, 5, 6, 7 and 8. With one or two
		// visible items, nothing extra is added.
		if (visibleIndexList.size() > 2) {
			int curIndex = visibleIndexList.get(0);
			visibleIndexList.add(0, curIndex - 1);
			visibleIndexList.add(0, curIndex - 2);

			curIndex = visibleIndexList.get(visibleIndexList.size() - 1);
			visibleIndexList.add(curIndex + 1);
			visibleIndexList.add(curIndex + 2);
		}

		for (int i = 0; i < visibleIndexList.size(); i++) {
			int index = visibleIndexList.get(i);
			// Padding can fall outside the child range, such as -2 and -1 when child 0 is the
			// first visible item, so those indices are skipped.
			if (index >= 0 && index < ov.getChildCount()) {
				View v = ov.getChildAt(index);
				if (v != null && v instanceof OutlineItemStyle) {
					OutlineItemStyle item = (OutlineItemStyle) v;
					// Padded neighbours are flagged visible too, even though the first loop marked
					// them hidden.
					item.setVisibleDraw(true);
					if (item.needsLoad()) {
						item.load();
					}
				}
			}
		}
	}
	
	/**
	 * Both views must be set here before the scroll overrides run, since each override
	 * dereferences them.
	 */
	public void setNormalView(PgOutlineView view) {
    	this.normalView = view;
    	this.outlineView = view.getOutlineView();
    	ShapeRenderer.useSoftwareLayer(this);
    }
}
