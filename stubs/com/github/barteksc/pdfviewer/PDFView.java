/*
 * Shows a PDF's pages in a plain View rather than the library's RelativeLayout. Each page is drawn
 * as one whole bitmap at its shown size and is rendered again after every zoom step on a single
 * worker thread, whereas the library renders pages in parts through a bitmap cache. Double taps do
 * not zoom here, unlike the library's default.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.github.barteksc.pdfviewer.h.ScrollHandle;
import com.github.barteksc.pdfviewer.i.PdfEventDispatcher;
import com.github.barteksc.pdfviewer.i.c_2;
import com.github.barteksc.pdfviewer.i.d_2;
import com.github.barteksc.pdfviewer.i.h;
import com.github.barteksc.pdfviewer.i.i;
import com.github.barteksc.pdfviewer.i.k;
import com.github.barteksc.pdfviewer.i.l;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.util.SizeF;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the PDF viewer library's view (a fork of AndroidPdfViewer whose member names are
 * shortened). It opens a file with the project's pdfium core, shows its pages (all, or the
 * chosen ones) one below the other at the view's width times the zoom, with the given spacing,
 * scrolls and flings them, zooms with two fingers, and renders each page on a worker thread as
 * it comes into view. Its events go through the library's PdfEventDispatcher: loaded, page
 * changed, scrolled, tapped, zoom began and ended; the page number may be hidden when a scroll
 * ends; a file that cannot be opened goes to the load error listener.
 */
public class PDFView extends View {

    private static final String TAG = "PDFView";
    /**
     * These zoom limits belong to this stub; the library's default zoom runs from 1 to 3.
     */
    private static final float MIN_ZOOM = 0.5f;
    private static final float MAX_ZOOM = 4f;

    private final PdfEventDispatcher mEvents = new PdfEventDispatcher();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mRenderer = Executors.newSingleThreadExecutor();
    private final SparseArray<Bitmap> mBitmaps = new SparseArray<>();
    private final SparseArray<Integer> mRendering = new SparseArray<>();
    private final Paint mPagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mBlankPaint = new Paint();
    private final OverScroller mScroller;
    private final GestureDetector mGestures;
    private final ScaleGestureDetector mScaleGestures;

    private f mPdfFile;
    private ScrollHandle mScrollHandle;
    private boolean mSwipeEnabled = true;
    private int mSpacingPx;
    private float mZoom = 1f;
    private float mOffsetX;
    private float mOffsetY;
    private int mCurrentPage = -1;
    private boolean mScrolling;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBlankPaint.setColor(Color.WHITE);
        mScroller = new OverScroller(context);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return mEvents.notifyTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mEvents.notifyLongPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!mSwipeEnabled) {
                    return false;
                }
                mScrolling = true;
                moveTo(mOffsetX + distanceX, mOffsetY + distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!mSwipeEnabled) {
                    return false;
                }
                mScroller.fling((int) mOffsetX, (int) mOffsetY, (int) -velocityX, (int) -velocityY,
                        0, (int) maxOffsetX(), 0, (int) maxOffsetY());
                postInvalidateOnAnimation();
                return true;
            }
        });
        mScaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (mEvents.getScaleListener() != null) {
                    mEvents.getScaleListener().onScaleBeginListener();
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(mZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (mEvents.getScaleListener() != null) {
                    mEvents.getScaleListener().onScaleEndListener();
                }
            }
        });
    }

    /** Starts the setup of a document from a file; its load() opens it. */
    public b_2 z(File file) {
        return new b_2(file);
    }

    /** The number of pages shown (0 before a document is loaded). */
    public int getPageCount() {
        return mPdfFile == null ? 0 : mPdfFile.getPagesCount();
    }

    /** The page in view, zero-based; -1 before a document is loaded. */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    public float getZoom() {
        return mZoom;
    }

    /** Zooms to the factor of the view's width (0.5 to 4), keeping the top left in place. */
    public void g0(float zoom) {
        zoomTo(zoom, 0, 0);
    }

    /** The loaded document, or null. */
    public f getPdfFile() {
        return mPdfFile;
    }

    @Override
    protected void onDetachedFromWindow() {
        recyclePrevious();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mScaleGestures.onTouchEvent(event);
        handled |= mGestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScrolling) {
            mScrolling = false;
            if (mEvents.getPageNumberDismissListener() != null) {
                mEvents.getPageNumberDismissListener().onPageNumberDismiss();
            }
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            moveTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        dropBitmaps();
        moveTo(mOffsetX, mOffsetY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPdfFile == null || getWidth() == 0) {
            return;
        }
        float top = 0;
        RectF rect = new RectF();
        for (int position = 0; position < mPdfFile.getPagesCount(); position++) {
            float height = pageHeight(position);
            float y = top - mOffsetY;
            if (y + height >= 0 && y <= getHeight()) {
                rect.set(-mOffsetX, y, -mOffsetX + pageWidth(), y + height);
                Bitmap bitmap;
                synchronized (mBitmaps) {
                    bitmap = mBitmaps.get(position);
                }
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, rect, mPagePaint);
                } else {
                    canvas.drawRect(rect, mBlankPaint);
                    render(position, (int) rect.width(), (int) rect.height());
                }
            }
            top += height + mSpacingPx;
        }
    }

    private float pageWidth() {
        return getWidth() * mZoom;
    }

    private float pageHeight(int position) {
        SizeF size = mPdfFile.n(position);
        return size.getWidth() <= 0 ? 0 : pageWidth() * size.getHeight() / size.getWidth();
    }

    private float documentHeight() {
        float height = 0;
        for (int position = 0; position < getPageCount(); position++) {
            height += pageHeight(position) + (position > 0 ? mSpacingPx : 0);
        }
        return height;
    }

    private float maxOffsetX() {
        return Math.max(0, pageWidth() - getWidth());
    }

    private float maxOffsetY() {
        return Math.max(0, documentHeight() - getHeight());
    }

    private void moveTo(float x, float y) {
        if (mPdfFile == null) {
            return;
        }
        mOffsetX = Math.max(0, Math.min(x, maxOffsetX()));
        mOffsetY = Math.max(0, Math.min(y, maxOffsetY()));
        updatePage();
        invalidate();
    }

    private void zoomTo(float zoom, float focusX, float focusY) {
        float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        if (newZoom == mZoom) {
            return;
        }
        float ratio = newZoom / mZoom;
        mZoom = newZoom;
        dropBitmaps();
        moveTo((mOffsetX + focusX) * ratio - focusX, (mOffsetY + focusY) * ratio - focusY);
    }

    /** The page at the middle of the view is the page in view. */
    private void updatePage() {
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float middle = mOffsetY + getHeight() / 2f;
        float top = 0;
        int page = count - 1;
        for (int position = 0; position < count; position++) {
            float bottom = top + pageHeight(position) + mSpacingPx;
            if (middle < bottom) {
                page = position;
                break;
            }
            top = bottom;
        }
        if (page != mCurrentPage) {
            mCurrentPage = page;
            mEvents.notifyPageChanged(page, count);
            if (mScrollHandle != null) {
                mScrollHandle.setPageNum(page + 1);
            }
        }
        float max = maxOffsetY();
        mEvents.notifyPageScrolled(page, max == 0 ? 0 : mOffsetY / max);
    }

    private void dropBitmaps() {
        synchronized (mBitmaps) {
            mBitmaps.clear();
            mRendering.clear();
        }
    }

    /** Renders the page at the size shown, on the worker thread; the view redraws when it is ready. */
    private void render(final int position, final int width, final int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        final int key = width;
        synchronized (mBitmaps) {
            Integer pending = mRendering.get(position);
            if (pending != null && pending == key) {
                return;
            }
            mRendering.put(position, key);
        }
        final f file = mPdfFile;
        mRenderer.execute(() -> {
            try {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                file.q().renderPageBitmap(file.f(), bitmap, file.documentPage(position), 0, 0, width, height);
                mMainHandler.post(() -> {
                    synchronized (mBitmaps) {
                        Integer pending = mRendering.get(position);
                        if (file != mPdfFile || pending == null || pending != key) {
                            return;
                        }
                        mBitmaps.put(position, bitmap);
                    }
                    invalidate();
                });
            } catch (RuntimeException e) {
                Log.e(TAG, "page " + position + " not rendered", e);
                mMainHandler.post(() -> mEvents.notifyError(file.documentPage(position), e));
            }
        });
    }

    /**
     * Opens the document on the caller's thread and reports load complete before it returns,
     * whereas the library decodes the document in a background task and calls the load listener
     * later.
     */
    private void load(b_2 config) {
        recyclePrevious();
        PdfiumCore core = new PdfiumCore(getContext());
        PdfDocument document;
        try {
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(config.mFile, ParcelFileDescriptor.MODE_READ_ONLY);
            document = core.newDocument(fd, config.mPassword);
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + config.mFile, e);
            if (config.mOnError != null) {
                config.mOnError.onError(e);
            }
            return;
        }
        int documentPages = core.getPageCount(document);
        int[] pages = config.pages(documentPages);
        mPdfFile = new f(core, document, pages);
        mSwipeEnabled = config.mSwipeEnabled;
        mSpacingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.mSpacingDp, getResources().getDisplayMetrics());
        mEvents.setLoadCompleteListener(config.mOnLoad);
        mEvents.setPageChangeListener(config.mOnPageChange);
        mEvents.setPageScrollListener(config.mOnPageScroll);
        mEvents.setTapListener(config.mOnTap);
        mEvents.setPageNumberDismissListener(config.mOnPageNumberDismiss);
        mEvents.setScaleListener(config.mOnScale);
        mScrollHandle = config.mScrollHandle;
        // This stub adds the handle to the parent itself with wrap-content size, whereas in the
        // library the handle places itself through its own setupLayout.
        if (mScrollHandle instanceof View && getParent() instanceof ViewGroup && ((View) mScrollHandle).getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ViewGroup) getParent()).addView((View) mScrollHandle, params);
        }
        mOffsetX = 0;
        mOffsetY = 0;
        mCurrentPage = -1;
        mEvents.notifyLoadComplete(pages.length);
        updatePage();
        invalidate();
    }

    /** Closes the document shown and drops its pages. */
    private void recyclePrevious() {
        dropBitmaps();
        if (mPdfFile != null) {
            mPdfFile.dispose();
            mPdfFile = null;
        }
    }

    /** The setup of a document to show; b() loads it. */
    public class b_2 {

        private final File mFile;
        private int[] mPages;
        private boolean mSwipeEnabled = true;
        private String mPassword;
        private ScrollHandle mScrollHandle;
        private int mSpacingDp;
        private c_2 mOnLoad;
        private d_2 mOnError;
        private com.github.barteksc.pdfviewer.i.f mOnPageChange;
        private h mOnPageScroll;
        private i mOnTap;
        private k mOnPageNumberDismiss;
        private l mOnScale;

        b_2(File file) {
            mFile = file;
        }

        /** Whether the pages scroll with the finger. */
        public b_2 a(boolean swipeEnabled) {
            mSwipeEnabled = swipeEnabled;
            return this;
        }

        /** Opens the document and shows it. */
        public void b() {
            load(this);
        }

        public b_2 c(c_2 onLoad) {
            mOnLoad = onLoad;
            return this;
        }

        public b_2 d(d_2 onError) {
            mOnError = onError;
            return this;
        }

        public b_2 e(com.github.barteksc.pdfviewer.i.f onPageChange) {
            mOnPageChange = onPageChange;
            return this;
        }

        public b_2 f(h onPageScroll) {
            mOnPageScroll = onPageScroll;
            return this;
        }

        public b_2 g(i onTap) {
            mOnTap = onTap;
            return this;
        }

        public b_2 h(k onPageNumberDismiss) {
            mOnPageNumberDismiss = onPageNumberDismiss;
            return this;
        }

        public b_2 i(l onScale) {
            mOnScale = onScale;
            return this;
        }

        /** Shows only these pages, by their one-based numbers, in the order given. */
        public b_2 j(int... pages) {
            mPages = pages;
            return this;
        }

        public b_2 k(String password) {
            mPassword = password;
            return this;
        }

        public b_2 l(ScrollHandle scrollHandle) {
            mScrollHandle = scrollHandle;
            return this;
        }

        /** The space between pages, in dp. */
        public b_2 m(int spacingDp) {
            mSpacingDp = spacingDp;
            return this;
        }

        int[] pages(int documentPages) {
            if (mPages == null) {
                int[] all = new int[documentPages];
                for (int page = 0; page < documentPages; page++) {
                    all[page] = page;
                }
                return all;
            }
            int count = 0;
            int[] chosen = new int[mPages.length];
            for (int page : mPages) {
                // Only numbers from 1 to the document's page count are kept, each reduced by one,
                // so with 5 pages the input 0, 2 and 9 gives just index 1; the library's page list
                // takes zero-based indexes instead.
                if (page >= 1 && page <= documentPages) {
                    chosen[count++] = page - 1;
                }
            }
            int[] result = new int[count];
            System.arraycopy(chosen, 0, result, 0, count);
            return result;
        }
    }
}
