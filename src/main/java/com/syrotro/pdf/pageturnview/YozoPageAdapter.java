/*
 * The pages of the document for play mode, up to the count the caller gives. getView builds a
 * PageView shaped like the page's point size and attaches a layout listener. When the view's
 * laid-out size differs from its current bitmap, the listener renders a bitmap of that size on the
 * serial background executor, hands it to the view, and then notifies the listener. Positions at
 * or past the document's page count borrow page 0's shape and are never rendered, so they stay
 * white.
 */
package com.syrotro.pdf.pageturnview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.util.SizeF;

/**
 * Pages of the document for play mode. Each page view gets its picture rendered in the
 * background at the size it was laid out with; the listener hears when a page's picture is ready.
 * Items past the document's last page stay blank.
 */
public class YozoPageAdapter extends BaseAdapter {

    public interface pageChangedListener {
        void onPageChanged(int pageIndex);
    }

    private final Context mContext;
    private final PdfiumCore mCore;
    private final PdfDocument mDocument;
    private final int mCount;
    private pageChangedListener mPageChangedListener;

    public YozoPageAdapter(Context context, PdfiumCore core, PdfDocument document, int count) {
        mContext = context;
        mCore = core;
        mDocument = document;
        // This count comes from the caller and can exceed the document's pages; the extra items
        // are the blank ones.
        mCount = count;
    }

    public void setPageChangedListener(pageChangedListener listener) {
        mPageChangedListener = listener;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        // Both the item and its id are simply the position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        boolean isPage = position < mCore.getPageCount(mDocument);
        // Blank items take page 0's size, so this path needs the document to have at least one
        // page.
        SizeF size = isPage ? mCore.getPagePointSize(mDocument, position) : mCore.getPagePointSize(mDocument, 0);
        final PageView pageView = new PageView(mContext, position, (int) size.getWidth(), (int) size.getHeight());
        if (isPage) {
            pageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    int w = r - l;
                    int h = b - t;
                    Bitmap shown = pageView.getPDFPageBitmap();
                    // A render happens only for a real size that differs from the bitmap's. For
                    // example, a 1080x1440 layout over a 1080x1440 bitmap renders nothing, and a
                    // change to 810x1080 renders again. Zero sizes are skipped because a bitmap
                    // cannot be created with them.
                    if (w > 0 && h > 0 && (shown == null || shown.getWidth() != w || shown.getHeight() != h)) {
                        render(pageView, position, w, h);
                    }
                }
            });
        }
        return pageView;
    }

    private void render(final PageView pageView, final int position, final int w, final int h) {
        // The serial executor renders one page at a time, in the order requested.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                // The bitmap is filled with white first, so any area the renderer leaves untouched
                // shows white instead of transparent.
                bitmap.eraseColor(Color.WHITE);
                mCore.renderPageBitmap(mDocument, bitmap, position, 0, 0, w, h);
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // onPostExecute runs on the main thread, so setting the bitmap and notifying the
                // listener happen there.
                pageView.setPDFPageBitmap(bitmap);
                if (mPageChangedListener != null) {
                    mPageChangedListener.onPageChanged(position);
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
