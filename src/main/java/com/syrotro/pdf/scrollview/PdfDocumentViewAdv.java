/*
 * Adds relayout on size changes, writing of pending ink strokes into the PDF, and cache clearing
 * on annotation refresh to the document view. onLayout hands changed edges to ReLayoutRunnable,
 * which compares the new left and right edges with viewLeft and viewRight and calls reLayout with
 * whether the width stayed the same. Both edges start at -1, so the first layout only records
 * them. reLayout keeps the reading position by capturing the page and offset before any zoom reset
 * and jumping back afterwards.
 */
package com.syrotro.pdf.scrollview;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.github.barteksc.pdfviewer.isf.IsfTrackView;
import com.github.barteksc.pdfviewer.drawing.Annotation;
import com.github.barteksc.pdfviewer.drawing.StrokeStore;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdf.thumbnail.ImageLoader;
import com.syrotro.pdfform.PdfFormHelper;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.PdfiumWrite;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class PdfDocumentViewAdv extends PdfDocumentView {


    private final ReLayoutRunnable mRelayoutRunnable = new ReLayoutRunnable();
    private int viewLeft = -1;
    private int viewRight = -1;

    public PdfDocumentViewAdv(Context context, DocumentViewEventListener mainActivity, ZoomModel zoomModel, PdfiumCore core, PdfDocument document, PdfFormHelper.FormFieldListener formFieldListener) {
        this(context, mainActivity, zoomModel, core, document, false, formFieldListener);
    }

    public PdfDocumentViewAdv(Context context, DocumentViewEventListener mainActivity, ZoomModel zoomModel, PdfiumCore core, PdfDocument document, boolean nightMode, PdfFormHelper.FormFieldListener formFieldListener) {
        super(context, mainActivity, zoomModel, core, document, nightMode, formFieldListener);

    }

    protected void drawPathToMemory(boolean refresh) {
        // Nothing happens unless the track view holds unsaved strokes.
        if (isfTrackView != null && isfTrackView.hasUnsavedStrokes()) {
            List<Annotation> mList = isfTrackView.getList();
            // A refresh is forced when any annotation's B() returns true.
            if (!refresh && mList != null && mList.size() > 0) {
                for (Annotation data : mList) {
                    if (data.B()) {
                        refresh = true;
                        break;
                    }
                }
            }
            final boolean finalRefresh = refresh;
            final Hashtable<Integer, StrokeStore> data = isfTrackView.getPdfData();
            if (mList != null && mList.size() > 0) {
                final PdfiumWrite piecemealHelper = new PdfiumWrite(getContext(), core, document);
                // Strokes are converted against the current layout size and cleared only if
                // writing succeeded, so after a failure they remain for the next call.
                final boolean success = piecemealHelper.pasrsePoint(mList, data, getLayoutW(), getLayoutH());
                if (success) isfTrackView.clearStrokes();
                if (finalRefresh) {
                    // The redraw is posted through mHandler and is still skipped when writing
                    // failed.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (success) refreshViewRect();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Any fling is stopped before the new edges are recorded and relayout runs.
            stopScroller();
            mRelayoutRunnable.setLayoutSize(left, top, right, bottom);
            // Runs synchronously here; run also removes any copy of this runnable queued on
            // mHandler.
            mRelayoutRunnable.run();
        }
    }

    protected void reLayout(boolean sameWidth) {
        if (isInitialized && !isDisposed) {
            stopScroller();
            //page跳转必须放前面，不然resetZoom之后重新计算pages会导致page获取错误
            int page = getPageToGoTo(true);//上次浏览位置
            PointF pointF = getDistanceXY(true);
            //改变宽度
            if (!sameWidth) {
                clearLoadPageList();
                resetBitmapCache();
                saveBlurryImageIndex();
                // A width change resets zoom to 1 and recomputes part counts and unzoomed page
                // sizes from scratch.
                zoomModel.resetZoom(1f);
                setPartCount();
                invalidatePageSizesNoZoom();
                resetBlurryImageIndex();
            }

            // With noCurrentPageCallBack set, the stored currentPageIndex is used instead of the
            // page captured above.
            goToPage(noCurrentPageCallBack ? currentPageIndex : page, pointF.x, pointF.y);
            //到最后一页之时的特殊判断
            int pageCount = getPages().size();
            HashMap<Integer, Page> pages = getPages();
            // The last page is looked up by key pageCount - 1; if it is absent, no last-page check
            // is made.
            final Page lastPage = pages.get(pageCount - 1);
            if (null == lastPage)
                return;
            RectF bounds = lastPage.getBounds();
            RectF viewRect = getViewRect();
            float distanceX = pointF.x;
            // pointF.x is multiplied by the last page's width to get an x position inside it.
            float xOffset = distanceX * bounds.width();
            float bottom = bounds.bottom;
            float value = getPageSpacing() * 2;//间距值
            // Tests points twice the page spacing above and below the last page's bottom; e.g.
            // spacing 10, bottom 5000 and view bottom 5010 contain 4980, and 5020 >= 5010, so the
            // last page index is reported.
            if (viewRect.contains(xOffset, bottom - value) || viewRect.contains(xOffset, bottom + value)) {
                if (bottom + value >= viewRect.bottom && mEventListener != null) {
                    mEventListener.onCurrentPageIndex(pageCount - 1);
                }
            }
        }
    }

    protected void refreshAnnotData(boolean dataChange) {
        //添加了涂鸦功能需要去清空数据重新加载
        ImageLoader.getInstance(core, document).clearCache();
    }

    /**
     * Carries the edges from onLayout; only left and right decide whether the width changed.
     */
    class ReLayoutRunnable implements Runnable {
        private int left, top, right, bottom;

        @Override
        public void run() {
            mHandler.removeCallbacks(mRelayoutRunnable);
            if (viewLeft != -1 && viewRight != -1) {
                reLayout(viewLeft == left && viewRight == right);
            }
            // Edges are stored after the comparison so the next layout is compared against this
            // one.
            viewLeft = left;
            viewRight = right;
        }

        public void setLayoutSize(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

}
