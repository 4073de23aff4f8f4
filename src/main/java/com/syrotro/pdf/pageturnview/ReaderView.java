/*
 * An AdapterView that keeps at most the current page and its two neighbours as children, keyed by
 * adapter position. setDisplayedViewIndex is the single path to a new index; setSelection,
 * moveToNext, moveToPrevious and flings all go through it. It notifies the callback and requests a
 * layout. onLayout then drops views more than one page away, gets any missing ones from the
 * adapter, and places them one view width apart with only the current one visible. The data
 * observer also just requests a layout.
 */
package com.syrotro.pdf.pageturnview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shows the pages of its adapter one at a time, fitted into the view (play mode). A horizontal
 * fling or moveToNext / moveToPrevious turns the page; the callback hears each page change and
 * when the first or last page is reached or passed.
 */
public class ReaderView extends AdapterView<Adapter> implements GestureDetector.OnGestureListener {

    /**
     * Told of page changes and of the ends of the document.
     */
    public interface PageChangedCallBack {
        /**
         * This class never calls this method; it only declares it for implementers.
         */
        void modifyStateChange(boolean canUndo);

        void onStart(boolean isFirst);

        void onEnd(boolean isLast);

        void pageChanged(int index);
    }

    private Adapter mAdapter;
    private int mCurrent;
    /**
     * Holds views by adapter position. It is cleared when the adapter changes and pruned to the
     * current page and its neighbours during layout.
     */
    private final SparseArray<View> mChildViews = new SparseArray<>();
    private final GestureDetector mGestureDetector;
    private PageChangedCallBack mPageChangedCallBack;
    /**
     * Only a relayout is requested. Views already cached for a position are kept, so changed items
     * at those positions are not fetched again.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }
    };

    public ReaderView(Context context) {
        this(context, null);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, this);
    }

    public void setPageChangedCallBack(PageChangedCallBack callBack) {
        mPageChangedCallBack = callBack;
    }

    protected PageChangedCallBack getPageChangedCallBack() {
        return mPageChangedCallBack;
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering the old adapter stops its changes from triggering layouts in this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // The cached views came from the old adapter, so they are dropped before the next layout
        // asks the new one.
        mChildViews.clear();
        removeAllViewsInLayout();
        requestLayout();
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public int getDisplayedViewIndex() {
        return mCurrent;
    }

    public void setDisplayedViewIndex(int index) {
        // An out-of-range index is ignored and no callback fires. With no adapter, count() is 0,
        // so every index is ignored.
        if (index >= 0 && index < count()) {
            mCurrent = index;
            onMoveToChild(index, 0);
            requestLayout();
        }
    }

    public View getDisplayedView() {
        return mChildViews.get(mCurrent);
    }

    @Override
    public View getSelectedView() {
        return getDisplayedView();
    }

    @Override
    public void setSelection(int position) {
        setDisplayedViewIndex(position);
    }

    public void moveToNext() {
        // At the last page, no move happens; the callback is told onEnd(true) instead.
        if (mCurrent + 1 < count()) {
            setDisplayedViewIndex(mCurrent + 1);
        } else if (mPageChangedCallBack != null) {
            mPageChangedCallBack.onEnd(true);
        }
    }

    public void moveToPrevious() {
        if (mCurrent > 0) {
            setDisplayedViewIndex(mCurrent - 1);
        } else if (mPageChangedCallBack != null) {
            mPageChangedCallBack.onStart(true);
        }
    }

    /**
     * A new page is shown; offset is how far the move went past it (0 for a jump).
     */
    protected void onMoveToChild(int index, int offset) {
        if (mPageChangedCallBack != null) {
            mPageChangedCallBack.pageChanged(index);
            // onStart and onEnd are called on every change, each with a flag. For example, with 5
            // pages and index 4, the calls are pageChanged(4), onStart(false), onEnd(true).
            mPageChangedCallBack.onStart(index == 0);
            mPageChangedCallBack.onEnd(index == count() - 1);
        }
    }

    /**
     * The page is being dragged.
     */
    protected void onDocMotion() {
    }

    /**
     * A single tap on the page area.
     */
    protected void onTapMainDocArea() {
    }

    /**
     * Drops every page view.
     */
    public void dispose() {
        mChildViews.clear();
        removeAllViewsInLayout();
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
    }

    private View obtainView(int index) {
        View v = mChildViews.get(index);
        if (v == null) {
            // No convertView is passed, so the adapter builds a fresh view for each position not
            // in the cache.
            v = mAdapter.getView(index, null, this);
            LayoutParams params = v.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            // addViewInLayout adds the child without requesting another layout, which matters
            // because this runs inside onLayout.
            addViewInLayout(v, 0, params, true);
            mChildViews.put(index, v);
        }
        return v;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (count() == 0) {
            return;
        }
        // only the shown page and its neighbours stay
        for (int i = mChildViews.size() - 1; i >= 0; i--) {
            // Walking from the end keeps removeAt from shifting entries not yet visited. For
            // example, with mCurrent 5 and keys 3, 4, 5 and 6, only key 3 is removed.
            int key = mChildViews.keyAt(i);
            if (Math.abs(key - mCurrent) > 1) {
                removeViewInLayout(mChildViews.valueAt(i));
                mChildViews.removeAt(i);
            }
        }
        int width = right - left;
        int height = bottom - top;
        for (int index = mCurrent - 1; index <= mCurrent + 1; index++) {
            if (index < 0 || index >= count()) {
                continue;
            }
            View v = obtainView(index);
            // AT_MOST lets each page fit itself inside the view instead of being stretched to fill
            // it.
            v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            int w = v.getMeasuredWidth();
            int h = v.getMeasuredHeight();
            // Pages are centred and offset by whole view widths. For example, with a width of
            // 1080, a page 900 wide and mCurrent 5, index 4 sits at l = -990 and index 6 at l =
            // 1170.
            int l = (width - w) / 2 + (index - mCurrent) * width;
            int t = (height - h) / 2;
            v.layout(l, t, l + w, t + h);
            // The neighbours are measured and placed but hidden, so they are ready when the page
            // turns.
            v.setVisibility(index == mCurrent ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees each event first, and the view's default handling runs only if
        // the detector did not consume it.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the down event is needed for the detector to deliver the scroll, fling and tap
        // callbacks that follow.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        onTapMainDocArea();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        onDocMotion();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only a mainly horizontal fling turns the page. A leftward fling has negative velocity
        // and goes to the next page. A mainly vertical fling returns false.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            if (velocityX < 0) {
                moveToNext();
            } else {
                moveToPrevious();
            }
            return true;
        }
        return false;
    }
}
