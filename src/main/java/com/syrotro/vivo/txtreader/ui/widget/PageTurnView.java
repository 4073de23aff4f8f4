/*
 * Shows a text page and turns pages with a horizontal slide. Three off-screen bitmaps hold the
 * previous, current and next page, rendered by TxtModel.drawPageBitmap in loadPageData;
 * pageImageIndex records which page each holds so an unchanged slot is not redrawn. A drag,
 * nextPage or prePage sets moveType and the model's page index, then moveAnimation steps
 * moveDistance toward a full width on a background task while onDraw composes the bitmaps from
 * those two fields. When the slide ends, the bitmaps are rerendered around the new index and the
 * mark offset is updated. Quick taps go to the listener as left, centre or right clicks.
 */
package com.syrotro.vivo.txtreader.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.syrotro.vivo.txtreader.R;
import com.syrotro.vivo.txtreader.callback.TxtEventListener;
import com.syrotro.vivo.txtreader.model.TxtModel;

/**
 * 翻页模式
 */
public class PageTurnView extends View {
    /**
     * Direction of the slide in progress: Left reveals the next page, Right the previous one, and
     * None shows only the current page.
     */
    enum MoveType {
        Left,
        Right,
        None,
    }

    /**
     * Page index held by the previous, current and next bitmaps, in that order; -1 marks a slot
     * with no valid page, which makes loadPageData redraw it.
     */
    private int[] pageImageIndex = {-1, -1, -1};
    private MoveType moveType = MoveType.None;
    /**
     * moveDistance is the horizontal offset of the current page, negative while it slides left;
     * both touch handling and the animation thread write it.
     */
    private float pressX, pressY, moveDistance = 0.0f;
    /**
     * Limits the first-page or last-page toast to one per drag; ACTION_UP clears it.
     */
    private boolean isShowToast = false;
    /**
     * Time of ACTION_DOWN in milliseconds, used to tell taps and quick flings from slow drags.
     */
    private long pressTime = -1;
    private Context mContext;
    private TxtModel mTxtModel;
    private TxtEventListener txtEventListener;
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Remaining travel in pixels below which the animation slows; the constructor replaces it with
     * 75 dp in pixels.
     */
    private int slowDistance = 100;
    /**
     * Minimum drag in pixels that fixes the slide direction and counts as a fling.
     */
    private float mMoveValid;
    private Bitmap mPrePageBitmap;
    private Bitmap mCurPageBitmap;
    private Bitmap mNextPageBitmap;
    private Canvas preCanvas;
    private Canvas curCanvas;
    private Canvas nextCanvas;
    private Paint paint = new Paint();
    private RectF centerArea;
    private ViewHandler mHandler = new ViewHandler();

    /**
     * Built with no explicit Looper, so it handles messages on the thread that created the view;
     * each UpdateView redraws and tells the listener the pages are loaded.
     */
    private class ViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HandlerMsg.UpdateView.ordinal()) {
                postInvalidate();

                if (txtEventListener != null) {
                    txtEventListener.onViewPageLoadFinished();
                }
            }

            super.handleMessage(msg);
        }
    }

    /**
     * 更新惯性动画
     */
    private UpdateHandler updateHandler = new UpdateHandler();

    /**
     * 动画特效
     */
    private AsyncTask<Void, Void, Void> task;

    /**
     * 是否中断翻页动画
     */
    private boolean breakToEnd = false;

    /**
     * Set while the animation loop runs; checked before a new turn or touch cancels the one in
     * progress.
     */
    private boolean isTurning = false;

    public PageTurnView(Context context, TxtModel txtModel, TxtEventListener listener,
                        int viewWidth, int viewHeight) {
        super(context);
        setBackgroundColor(txtModel.getBgColor());
        mContext = context;
        mTxtModel = txtModel;
        txtEventListener = listener;
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;

        // One fiftieth of the width: 1080 px wide gives a 21.6 px threshold.
        mMoveValid = mViewWidth * 1 / 50f;
        paint.setColor(Color.GRAY);

        // One full-size bitmap per page slot, each with its own canvas so TxtModel can render into
        // it.
        mPrePageBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.RGB_565);
        mCurPageBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.RGB_565);
        mNextPageBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.RGB_565);

        preCanvas = new Canvas(mPrePageBitmap);
        curCanvas = new Canvas(mCurPageBitmap);
        nextCanvas = new Canvas(mNextPageBitmap);

        slowDistance = dip2px(mContext, 75);
        // The centre tap area is the middle third of the width: for 1080 px it spans x 360 to 720
        // over the full height.
        int left = (mViewWidth / 3);
        centerArea = new RectF(left, 0, left + left, mViewHeight);
    }

    /**
     * Converts dp to pixels rounding to nearest: 75 dp at density 2.0 gives 150.5, truncated to
     * 150.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 惯性动画
     */
    private void moveAnimation() {
        // Fast steps move a thirtieth of the width every 10 ms and slow steps a sixtieth every 15
        // ms; for width 1080 that is 36 px and 18 px.
        final int time = 10, move = mViewWidth / 30;
        final int slowMove = mViewWidth / 60;
        // Re-armed for the new task; ACTION_DOWN sets it to stop the loop.
        breakToEnd = false;
        task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {
                isTurning = true;
                try {
                    if (moveType == MoveType.Left) {
                        // Starts from the current offset, so a released drag continues from where
                        // the finger left it, until the page is fully off screen.
                        while (moveDistance > -mViewWidth && !breakToEnd) {
                            // Slows for the last slowDistance pixels: with slowDistance 225 and
                            // width 1080, slow steps begin once moveDistance passes -855.
                            if (moveDistance + mViewWidth < slowDistance) {
                                moveDistance -= slowMove;
                                // This loop runs off the UI thread, so redraws are requested
                                // through updateHandler.
                                updateHandler.sendEmptyMessage(0);
                                Thread.sleep(15);
                            } else {
                                moveDistance -= move;
                                updateHandler.sendEmptyMessage(0);
                                Thread.sleep(time);
                            }
                        }

                    } else if (moveType == MoveType.Right) {
                        while (moveDistance < mViewWidth && !breakToEnd) {
                            if (mViewWidth - moveDistance < slowDistance) {
                                moveDistance += slowMove;
                                updateHandler.sendEmptyMessage(0);
                                Thread.sleep(15);
                            } else {
                                moveDistance += move;
                                updateHandler.sendEmptyMessage(0);
                                Thread.sleep(time);
                            }
                        }
                    }
                } catch (Exception e) {
                    // On Canceled
                }
                // cancel(true) interrupts the sleep, which throws and ends the loop in the catch.
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                isTurning = false;
                loadPageData();
                mTxtModel.setMarkOffset();
                moveType = MoveType.None;
                moveDistance = 0;
            }
        };
        task.execute();
    }

    /**
     * Receives message 0 from the animation loop and requests a redraw on its own looper's thread.
     */
    private class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                PageTurnView.this.postInvalidate();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 回收Bitmap资源
     */
    private void recycleBitmap() {
        if (mPrePageBitmap != null && !mPrePageBitmap.isRecycled()) {
            mPrePageBitmap.recycle();
            mPrePageBitmap = null;
        }

        if (mCurPageBitmap != null && !mCurPageBitmap.isRecycled()) {
            mCurPageBitmap.recycle();
            mCurPageBitmap = null;
        }

        if (mNextPageBitmap != null && !mNextPageBitmap.isRecycled()) {
            mNextPageBitmap.recycle();
            mNextPageBitmap = null;
        }
    }

    public void dispose() {
        recycleBitmap();
    }

    /**
     * Jumps with no animation: the bitmaps are rerendered around the new index, and with moveType
     * None onDraw shows only the current page.
     */
    public void gotoPage(int page) {
        mTxtModel.setCurrentPageIndex(page);
        loadPageData();
        moveType = MoveType.None;
        postInvalidate();
    }

    public synchronized void loadPageData() {
        int cur = mTxtModel.getCurrentPageIndex();
        // A slot's index is updated only when drawPageBitmap returns true, so a failed render is
        // tried again on the next call.
        if (pageImageIndex[1] != cur) {
            if (mTxtModel.drawPageBitmap(cur, curCanvas)) {
                pageImageIndex[1] = cur;
            }
        }

        // The first page has no previous page, so its slot is marked empty; the next slot is
        // treated the same way on the last page.
        if (mTxtModel.isFirstPage()) {
            pageImageIndex[0] = -1;
        } else if (pageImageIndex[0] != cur - 1) {
            if (mTxtModel.drawPageBitmap(cur - 1, preCanvas)) {
                pageImageIndex[0] = cur - 1;
            }
        }

        if (mTxtModel.isLastPage()) {
            pageImageIndex[2] = -1;
        } else if (pageImageIndex[2] != cur + 1) {
            if (mTxtModel.drawPageBitmap(cur + 1, nextCanvas)) {
                pageImageIndex[2] = cur + 1;
            }
        }

        // The message also notifies the listener through mHandler, while invalidate redraws
        // directly.
        mHandler.sendEmptyMessage(HandlerMsg.UpdateView.ordinal());
        invalidate();
    }

    /**
     * Starts an animated turn to the following page; on the last page it shows a toast and returns
     * false.
     */
    public synchronized boolean nextPage() {
        if (mTxtModel.isLastPage()) {
            Toast.makeText(mContext, getResources().getString(R.string.last_page), Toast.LENGTH_SHORT).show();
            return false;
        }

        // A running turn is cancelled and settled by hand, because a cancelled AsyncTask skips
        // onPostExecute and the bitmaps would keep the pages from before that turn.
        if (task != null && isTurning) {
            task.cancel(true);
            loadPageData();
            mTxtModel.setMarkOffset();
            moveDistance = 0;
            moveType = MoveType.None;
        }

        moveType = MoveType.Left;
        // The index advances before the slide while the bitmaps still hold the old pages, so the
        // slide uncovers the next bitmap under the current one.
        mTxtModel.setCurrentPageIndex(mTxtModel.getCurrentPageIndex() + 1);
        moveAnimation();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For Left, the next page is drawn whole, then the current page is shifted and clipped to
        // its visible part: with width 1080 and moveDistance -300 it covers x 0 to 780. Right
        // mirrors this with the previous page underneath.
        if (moveType == MoveType.Left && moveDistance < 0) {
            canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
            canvas.save();
            canvas.clipRect(0, 0, mViewWidth + moveDistance, mViewHeight);
            canvas.drawBitmap(mCurPageBitmap, moveDistance, 0, null);
            canvas.restore();
        } else if (moveType == MoveType.Right && moveDistance > 0) {
            canvas.drawBitmap(mPrePageBitmap, 0, 0, null);
            canvas.save();
            canvas.clipRect(moveDistance, 0, mViewWidth, mViewHeight);
            canvas.drawBitmap(mCurPageBitmap, moveDistance, 0, null);
            canvas.restore();
        } else {
            canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pressX = event.getX();
                pressY = event.getY();
                pressTime = System.currentTimeMillis();
                // Stops the animation loop at its next check.
                breakToEnd = true;
                // Settles an interrupted turn as nextPage does, so the new gesture starts from the
                // page just reached.
                if (task != null && isTurning) {
                    task.cancel(true);
                    loadPageData();
                    mTxtModel.setMarkOffset();
                }
                moveDistance = 0;
                moveType = MoveType.None;
                return true;

            case MotionEvent.ACTION_UP:
                isShowToast = false;
                // A tap is less than 5 px of movement on each axis within 200 ms.
                if (Math.abs(pressX - event.getX()) < 5 && Math.abs(pressY - event.getY()) < 5 &&
                        System.currentTimeMillis() - pressTime < 200) {
                    pressTime = -1;
                    if (centerArea.contains(event.getX(), event.getY())) {
                        // 点击划定区域
                        txtEventListener.onCallback(TxtEventListener.CallbackType.Onclick_Center);
                        return true;
                    }
                    // 点击左右区域
                    if (event.getX() < mViewWidth / 2) {
                        txtEventListener.onCallback(TxtEventListener.CallbackType.Onclick_Left);
                    } else {
                        txtEventListener.onCallback(TxtEventListener.CallbackType.Onclick_Right);
                    }
                    return true;
                } else if ((moveType != MoveType.None && Math.abs(moveDistance)
                        >= mMoveValid && System.currentTimeMillis() - pressTime <= 500) ||
                        (moveType != MoveType.None && System.currentTimeMillis() - pressTime > 500
                                && Math.abs(moveDistance) > mViewWidth / 5)) {
                    if (moveType == MoveType.Left && !mTxtModel.isLastPage()) {
                        mTxtModel.setCurrentPageIndex(mTxtModel.getCurrentPageIndex() + 1);
                        moveAnimation();
                    } else if (moveType == MoveType.Right && !mTxtModel.isFirstPage()) {
                        mTxtModel.setCurrentPageIndex(mTxtModel.getCurrentPageIndex() - 1);
                        moveAnimation();
                    }
                } else {
                    moveType = MoveType.None;
                    moveDistance = 0;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Measured from the press point on each move, not added up between events.
                moveDistance = event.getX() - pressX;
                // The direction is fixed once per gesture, by the first move past mMoveValid.
                if (moveType == MoveType.None) {
                    if (moveDistance > mMoveValid) {
                        moveType = MoveType.Right;
                    } else if (moveDistance < -mMoveValid) {
                        moveType = MoveType.Left;
                    }
                }

                if (moveDistance > mViewWidth) {
                    moveDistance = mViewHeight;
                }

                if (moveDistance < -mViewWidth) {
                    moveDistance = -mViewWidth;
                }

                // Dragging toward a page that does not exist resets the slide, and the toast
                // appears only once per gesture.
                if (moveType == MoveType.Left && moveDistance <= 0) {
                    if (mTxtModel.isLastPage()) {
                        moveType = MoveType.None;
                        moveDistance = 0;
                        if (isShowToast) {
                            return true;
                        }

                        moveDistance = 0;
                        isShowToast = true;
                        Toast.makeText(mContext, getResources().getString(R.string.last_page), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                } else if (moveType == MoveType.Right && moveDistance >= 0) {
                    if (mTxtModel.isFirstPage()) {
                        moveType = MoveType.None;
                        moveDistance = 0;
                        if (isShowToast) {
                            return true;
                        }

                        moveDistance = 0;
                        isShowToast = true;
                        Toast.makeText(mContext, getResources().getString(R.string.first_page), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                } else {
                    return true;
                }
                break;

            default:
                return true;
        }

        // Reached by a move that keeps sliding, or by a release that commits or snaps back.
        invalidate();
        return true;
    }

    /**
     * Mirror of nextPage toward the previous page, sliding the current page to the right.
     */
    public synchronized boolean prePage() {
        if (mTxtModel.isFirstPage()) {
            Toast.makeText(mContext,
                    getResources().getString(R.string.first_page), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (task != null && isTurning) {
            task.cancel(true);
            loadPageData();
            mTxtModel.setMarkOffset();
            moveDistance = 0;
            moveType = MoveType.None;
        }

        moveType = MoveType.Right;
        mTxtModel.setCurrentPageIndex(mTxtModel.getCurrentPageIndex() - 1);
        moveAnimation();
        return true;
    }

    /**
     * Clearing every slot index makes loadPageData rerender all three bitmaps even when the page
     * has not changed.
     */
    public void reloadView() {
        resetPageImageFlag();
        loadPageData();
        postInvalidate();
    }

    public void resetPageImageFlag() {
        pageImageIndex[0] = -1;
        pageImageIndex[1] = -1;
        pageImageIndex[2] = -1;
    }

    /**
     * These setters only change the model; the cached bitmaps keep their old look until reloadView
     * rerenders them.
     */
    public void setBackground(int id) {
        mTxtModel.setBgBitmap(id);
    }

    public void setBgColor(int id) {
        mTxtModel.setBgBitmap(-1);
        mTxtModel.setBgColor(id);
    }

    public void setEyeMode(boolean isEye) {
        mTxtModel.setBgBitmap(-1);
        mTxtModel.setEyeMode(isEye);
    }

    public void setNightMode(boolean isNight) {
        mTxtModel.setBgBitmap(-1);
        mTxtModel.setNightMode(isNight);
    }

    /**
     * Message codes for mHandler, sent by ordinal.
     */
    enum HandlerMsg {
        UpdateView
    }
}
