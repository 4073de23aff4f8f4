/*
 * Adds gesture-driven text selection and a magnifier to the scrolling PDF view; the magnifier
 * shows an enlarged copy of the page under the finger. A long press, or a tap that selects text,
 * sets the focus page and starts a LoadPageMagnifierTask. That task clears the ready flag and the
 * cached bitmaps, renders each visible page in the background at 1.5 times its real zoom, and sets
 * the flag again only if it is still the newest task. While the flag is set, move events show the
 * magnifier, and getMagnifierShowBitmap builds its content from the cached bitmaps. Each scrollTo
 * also checks whether a visible page with a selection needs rendering.
 */
package com.syrotro.pdf.scrollview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.github.barteksc.pdfviewer.drawing.InkTouchListener;
import android.os.AsyncTask;
import com.syrotro.pdf.PdfMagnifier;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdfform.PdfFormHelper;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every cast of pdfSelectionHelper to PdfSelectionHelperEx in this class depends on the
 * constructor assigning that subtype.
 */
public class PdfDocumentViewEx extends PdfDocumentViewAdv implements InkTouchListener {

    private static final String TAG = PdfDocumentViewEx.class.getSimpleName();

    private final PdfMagnifier mPdfMagnifier;
    /**
     * Filled from the loader's background thread and emptied by clearMagnifierPageView on the
     * thread that creates a task, so every change goes through the list's own lock.
     */
    private List<MagnifierPageView> allMagnifierPageView = Collections.synchronizedList(new ArrayList<MagnifierPageView>());
    /**
     * False from the moment a load task is created until the onPostExecute of the latest task. The
     * magnifier is neither shown nor built while it is false.
     */
    private boolean isMagnifierPageBitmapReady = false;
    /**
     * The newest load task; onPostExecute compares against it so a task that has been superseded
     * cannot mark the cache ready.
     */
    private LoadPageMagnifierTask mCurrentMagnifierTask;


    /**
     * One cached render of a page, with the zoom it was rendered at, which is the page's real zoom
     * times 1.5; the zoom maps view coordinates into the bitmap.
     */
    class MagnifierPageView {
        int pageIndex;

        Bitmap bitmap;

        float zoom;

        public MagnifierPageView(Bitmap bitmap, int pageIndex, float zoom) {
            this.pageIndex = pageIndex;
            this.bitmap = bitmap;
            this.zoom = zoom;
        }
    }

    /**
     * 当前上下文状态
     */
    private enum MultiTouchState {
        NONE,
        MOVE,
        ZOOM
    }


    public PdfDocumentViewEx(Context context, DocumentViewEventListener eventListener, ZoomModel zoomModel, PdfiumCore core, PdfDocument document
            , PdfFormHelper.FormFieldListener mOnFormFieldListener) {
        this(context, eventListener, zoomModel, core, document, true, mOnFormFieldListener);
    }

    public PdfDocumentViewEx(Context context, DocumentViewEventListener eventListener, ZoomModel zoomModel, PdfiumCore core, PdfDocument document
            , boolean showEditTips, PdfFormHelper.FormFieldListener mOnFormFieldListener) {
        super(context, eventListener, zoomModel, core, document, showEditTips, mOnFormFieldListener);

        pdfSelectionHelper = new PdfSelectionHelperEx(context, this.selectionCallback, this, document, core);

        mPdfMagnifier = new PdfMagnifier(this, context);
    }


    /**
     * Does nothing unless both the ink track view and its callback listener exist.
     */
    private void resetIsfTrackState() {
        if (isfTrackView != null) {

            if (isfTrackView.getIsfCallBackListener() != null) {
                isfTrackView.getIsfCallBackListener().resetStateType();
            }
        }
    }


    /**
     * Recycles each bitmap that is not yet recycled, then empties the list; holding the list's
     * monitor keeps this loop and clear together with respect to the loader's add calls.
     */
    private synchronized void clearMagnifierPageView() {
        synchronized (allMagnifierPageView) {
            for (MagnifierPageView pageBitmap : allMagnifierPageView) {
                if (pageBitmap.bitmap != null && !pageBitmap.bitmap.isRecycled()) {
                    pageBitmap.bitmap.recycle();
                    pageBitmap.bitmap = null;
                }
            }
            allMagnifierPageView.clear();
        }
    }


    /**
     * Does nothing with no selection, or while a load is running, because the ready flag is false
     * during a load; it reloads only when cached pages are missing for the current visible pages.
     */
    private void prepareMagnifierPageView() {
        if (pdfSelectionHelper.getSelectionAreas().isEmpty())
            return;

        if (isMagnifierPageBitmapReady) {

            // Counts cached entries whose page is visible; for visible pages [3, 4] with only page
            // 3 cached, size is 1.
            List<Integer> mVisiblePage = getVisiblePage();
            int size = 0;

            for (Integer pageIndex : mVisiblePage) {
                for (MagnifierPageView pageView : allMagnifierPageView) {
                    if (pageView.pageIndex == pageIndex) {
                        size++;
                    }
                }
            }

            // A reload starts only if some selection area lies on a visible page, so scrolling
            // over pages without a selection renders nothing.
            if (size < mVisiblePage.size()) {
                for (SelectedArea sa : pdfSelectionHelper.getSelectionAreas()) {
                    for (Integer index : mVisiblePage) {
                        if (sa.getPageIndex() == index) {
                            refreshMagnifierPageView();
                            return;
                        }
                    }
                }
            }

        }


    }


    /**
     * Returns without starting a task when no page is visible, so the ready flag and the cache
     * stay as they are.
     */
    private void refreshMagnifierPageView() {

        if (getVisiblePage().isEmpty())
            return;

        //放大镜页面
        new LoadPageMagnifierTask(getVisiblePage()).execute();
    }


    /**
     * Left empty, so this view draws no page numbers.
     */
    @Override
    protected void drawPageNumber(Canvas canvas, RectF pageSize, int pageIndex) {
        //do nothing
    }


    @Override
    public void drawPathToMemory(boolean isLoadInkJson) {
        super.drawPathToMemory(isLoadInkJson);
    }

    @Override
    public int getLayoutH() {
        return super.getLayoutH();
    }

    @Override
    public int getLayoutW() {
        return super.getLayoutW();
    }

    /**
     * Returns a new width × height bitmap that the caller owns. Returns null if the helper or
     * magnifier is null, if the cache is not ready, or if the focus page is missing or has no
     * cached render.
     */
    public Bitmap getMagnifierShowBitmap(MotionEvent e, int width, int height) {
        if (pdfSelectionHelper != null && mPdfMagnifier != null) {

            if (isMagnifierPageBitmapReady) {

                //页面
                Page currPage = getPages().get(getFocusPageIndex());
                if (currPage == null)
                    return null;


                //放大镜页面
                MagnifierPageView pageBitmap = null;
                // If several entries share the focus page's index, the last one wins.
                for (MagnifierPageView pb : allMagnifierPageView) {
                    if (currPage.getIndex() == pb.pageIndex) {
                        pageBitmap = pb;
                    }
                }

                if (pageBitmap == null)
                    return null;


                //放大镜中心坐标
                float px = e.getX() + getScrollX();
                // The touch point is turned into document coordinates by adding the current scroll
                // offsets.
                float py = e.getY() + getScrollY();

                //放大的系数
                float zoom = pageBitmap.zoom / (float) currPage.getRealZoom();


                //放大后的中心坐标
                float cx = px * zoom;
                // The centre is moved up by the anchor radius, scaled like everything else. With a
                // ratio of 1.5, a touch at (200, 400) and a radius of 20, the centre is (300,
                // 570).
                float cy = py * zoom - ((PdfSelectionHelperEx) pdfSelectionHelper).getAnchorRadiusSize() * zoom;

                //放大镜区域
                RectF showRectF = new RectF(cx - width / 2f, cy - height / 2f, cx + width / 2f, cy + height / 2f);


                //放大镜bitmap
                Bitmap showBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas showcanvas = new Canvas(showBitmap);

                //选择相关的画笔
                Paint paint = new Paint();
                // The background is filled first, so gaps between pages and areas off the page
                // show this colour.
                showcanvas.drawColor(0xFFF4F4F4);

                //画页面
                for (MagnifierPageView pageBm : allMagnifierPageView) {
                    // Every cached page is tried, not just the focus page, so a neighbouring page
                    // near an edge also appears.
                    Page page = getPages().get(pageBm.pageIndex);

                    // A mutable copy takes the selection painting so the cached bitmap stays
                    // unmarked; the copy is recycled at the end of each pass, whether it was drawn
                    // or not.
                    Bitmap drawbitmap = pageBm.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    ((PdfSelectionHelperEx) pdfSelectionHelper).paintMagnifierSelection(drawbitmap, getPages().get(pageBm.pageIndex));

                    //相交页面的坐标(缩放后的)
                    RectF pageRectF = new RectF(page.getBounds());
                    pageRectF.set(
                            pageRectF.left * zoom,
                            pageRectF.top * zoom,
                            pageRectF.right * zoom,
                            pageRectF.bottom * zoom);

                    //放大镜现实区域是否与Page相交
                    if (RectF.intersects(showRectF, pageRectF)) {

                        //调整相交页面到放大镜中(放大镜左上角为坐标原点)
                        pageRectF.offset(-showRectF.left, -showRectF.top);
                        // The page rect is shifted so the magnifier area's top-left corner becomes
                        // the canvas origin.
                        showcanvas.drawBitmap(drawbitmap, pageRectF.left, pageRectF.top, paint);

                        //滚动的到左边界,放大镜左边需要显示另一页的右边
                        if (showRectF.left < pageRectF.left) {
                            showcanvas.drawBitmap(pageBm.bitmap, -pageBm.bitmap.getWidth() + pageRectF.left, pageRectF.top, paint);
                        }

                        //滚动的到地右边界,放大镜右边需要显示另一页的左边
                        if (showRectF.right > pageRectF.right) {
                            showcanvas.drawBitmap(pageBm.bitmap, pageBm.bitmap.getWidth() + pageRectF.left, pageRectF.top, paint);
                        }
                    }

                    drawbitmap.recycle();

                }

                return showBitmap;
            }
        }
        return null;
    }

    /**
     * Delegates to the event listener; showMagnifier calls it so the dialog is hidden while the
     * magnifier shows.
     */
    protected void hideSelectedDialog() {
        mEventListener.hidePdfSelectedDialog();
    }


    /**
     * Redraws when the touch misses the selection. Auto-scroll starts only when a handle was hit
     * and the magnifier is not showing. Anchors are shown only while the magnifier is showing.
     * Returns false, so the gesture is not consumed here.
     */
    @Override
    public boolean onDown(MotionEvent e) {

        if (pdfSelectionHelper != null) {
            float x = e.getX() + getScrollX();
            float y = e.getY() + getScrollY();

            if (!pdfSelectionHelper.hitSelection(x, y)) {
                postInvalidate();
            }

            if (pdfSelectionHelper.hitSelection() && !mPdfMagnifier.isShowing()) {
                pdfSelectionHelper.startAutoScroll();
            }

            //时候显示锚点
            ((PdfSelectionHelperEx) pdfSelectionHelper).setShouldShowAnchor(mPdfMagnifier.isShowing());
        }
        return false;
    }

    /**
     * Ignored in search mode, in sign mode, on a form field, or when cancelLongPress is set.
     * Otherwise it starts a new selection at the touch point, marks the pressed page as focus page
     * and starts rendering the magnifier pages.
     */
    @Override
    public void onLongPress(MotionEvent e) {

        if (isSearchState) {
            //搜索状态下不支持文本选择
            return;
        }

        //处于签名模式下，不支持文本选择
        if (isSignState) {
            return;
        }

        float x = e.getX() + getScrollX();
        float y = e.getY() + getScrollY();

        if (isClickOnFormField(e)) {
            return;
        }

        if (pdfSelectionHelper != null && !cancelLongPress) {
            pdfSelectionHelper.clearSelection();

            //设置坐标偏移值
            pdfSelectionHelper.setOffset(x, y);

            showSelectedDialog(e.getX(), e.getY(), true);
            postInvalidate();

            setFocusPageIndex(getLongPressPageIndex(e), false); //当前长按选择的页面
            isLongPressed = true;

            //准备放大镜页面
            refreshMagnifierPageView();

        }
        return;

    }

    /**
     * Only when a selection handle was hit outside sign mode. The dialog follows the finger only
     * when setSelection reports a change, and the finger position is always passed on in view
     * coordinates.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        //拖动选择文字
        if (pdfSelectionHelper != null && !isSignState) {
            if (pdfSelectionHelper.hitSelection()) {
                //非签名状态跟踪选择改变
                float x = e2.getX() + getScrollX();
                //y 坐标不小于0
                float y = Math.max(0, e2.getY()) + getScrollY();

                if (pdfSelectionHelper.setSelection(x, y)) {
                    postInvalidate();
                    showSelectedDialog(e2.getX(), e2.getY(), true);
                }

                pdfSelectionHelper.setCurrentPos(e2.getX(), e2.getY());

                if (mPdfMagnifier.isShowing()) {
                    ((PdfSelectionHelperEx) pdfSelectionHelper).setShouldShowAnchor(true);
                }
            }
        }

        return false;

    }

    /**
     * A tap outside the selected areas clears the selection. A tap that singTapUp turns into a
     * selection takes the same path as a long press, but the dialog is not in moving mode. The
     * result always comes from the base class.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        if (isSearchState) {
            //搜索状态下不支持文本选择
            return super.onSingleTapUp(e);
        }

        //处于签名模式下，不支持文本选择
        if (isSignState) {
            return super.onSingleTapUp(e);
        }


        float x = e.getX() + getScrollX();
        float y = e.getY() + getScrollY();

        if (!pdfSelectionHelper.isInSelectedAreas(x, y)) {
            pdfSelectionHelper.clearSelection();
            postInvalidate();
        }

        //设置文本选择
        if (((PdfSelectionHelperEx) pdfSelectionHelper).singTapUp(x, y)) {
            showSelectedDialog(e.getX(), e.getY(), false);
            postInvalidate();
            isLongPressed = true;

            setFocusPageIndex(getLongPressPageIndex(e), false); // 当前长按选择的页面
            //准备放大镜页面
            refreshMagnifierPageView();
        }
        return super.onSingleTapUp(e);
    }


    @Override
    protected void reLayout(boolean isfileJsonPathExist) {
        super.reLayout(isfileJsonPathExist);
        // Posted to the handler, so the reset runs after the current relayout message has
        // finished.
        mHandler.post(this::resetIsfTrackState);
    }

    @Override
    public void refreshAnnotData(boolean readState) {
        super.refreshAnnotData(readState);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);

        // Each scroll checks whether the magnifier cache lacks a visible page that holds a
        // selection.
        prepareMagnifierPageView();
    }

    @Override
    protected void showMagnifier(MotionEvent e) {

        // Only a move event while auto-scroll is possible can show the magnifier, and only with
        // the cache ready. A move event while not ready neither shows nor dismisses it. Any other
        // action dismisses it.
        if (e.getAction() == MotionEvent.ACTION_MOVE &&
                pdfSelectionHelper.isCanAutoScroll()) {

            if (isMagnifierPageBitmapReady) {
                this.mPdfMagnifier.show(e);
                hideSelectedDialog();
            }
        } else {
            this.mPdfMagnifier.dismiss();
        }
    }


    @Override
    protected void showSelectedDialog(float x, float y, boolean isMoving) {

        ((PdfSelectionHelperEx) pdfSelectionHelper).setShouldShowAnchor(true);
        // Anchors are switched on before the base class shows the dialog.
        super.showSelectedDialog(x, y, isMoving);
    }


    private class LoadPageMagnifierTask extends AsyncTask<Void, Void, Void> {
        private final List<Integer> pageIndexList;

        /**
         * Runs on the calling thread before execute. It becomes the current task, clears the ready
         * flag and recycles the old bitmaps, so the magnifier stays hidden until this task
         * finishes.
         */
        public LoadPageMagnifierTask(List<Integer> pageIndexList) {
            this.pageIndexList = pageIndexList;
            mCurrentMagnifierTask = this;
            isMagnifierPageBitmapReady = false;
            clearMagnifierPageView();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A page with real size 600 × 800 and real zoom 2 gets pzoom 3 and a 1800 × 2400
            // bitmap.
            for (Integer index : pageIndexList) {
                Page page = getPages().get(index);

                float pw = page.getRealSize().x;
                float ph = page.getRealSize().y;

                float pzoom = (float) (page.getRealZoom() * 1.5);

                // Called for each page, so the magnifier keeps the scale of the last page in the
                // list.
                mPdfMagnifier.setScale(pzoom);

                final Bitmap bitmap = Bitmap.createBitmap(
                        (int) (pw * pzoom), (int) (ph * pzoom),
                        Bitmap.Config.ARGB_8888);


                // Renders the whole page into the bitmap, from origin (0, 0) at the bitmap's full
                // size.
                core.renderPageBitmap(document, bitmap, page.getIndex(),
                        0, 0, bitmap.getWidth(), bitmap.getHeight());

                MagnifierPageView magnifierPageView = new MagnifierPageView(bitmap, page.getIndex(), pzoom);
                allMagnifierPageView.add(magnifierPageView);
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A task finishing after a newer one was created leaves the flag false, so only the
            // newest task's pages become usable.
            if (mCurrentMagnifierTask == this) {
                isMagnifierPageBitmapReady = true;
            }
        }
    }

}
