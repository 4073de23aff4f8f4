package com.syrotro.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.syrotro.adapter.AmountPicAdapter;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the pictures of PDF pages for the page previews: each page is drawn once in the
 * background at the size asked for, kept in a 30 MB cache and set on the image view whose tag is
 * still that page's key ("name:page"), so a recycled view never shows another page.
 */
public class PreviewUtils {
    private static PreviewUtils instance;
    private final ImageCache imageCache = new ImageCache();
    private final Map<String, LoadTask> tasks = new HashMap<>();

    public static PreviewUtils getInstance() {
        if (instance == null) {
            instance = new PreviewUtils();
        }
        return instance;
    }

    private PreviewUtils() {
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    public void loadBitmapFromPdf(Context context, ImageView imageView, PdfiumCore pdfiumCore, PdfDocument pdfDocument,
                                  String pdfName, int pageIndex, int width, int height) {
        loadBitmapFromPdf(context, imageView, pdfiumCore, pdfDocument, pdfName, pageIndex, width, height, null);
    }

    /** As above; the picture is also handed to the item, which keeps it for the selection list. */
    public void loadBitmapFromPdf(Context context, ImageView imageView, PdfiumCore pdfiumCore, PdfDocument pdfDocument,
                                  String pdfName, int pageIndex, int width, int height, AmountPicAdapter.BitItem item) {
        if (imageView == null || pdfiumCore == null || pdfDocument == null || pageIndex < 0 || width <= 0 || height <= 0) {
            return;
        }
        String key = pdfName + ":" + pageIndex;
        imageView.setTag(key);
        Bitmap cached = imageCache.getBitmapFromLruCache(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            if (item != null) {
                item.setBitmap(cached);
            }
            return;
        }
        LoadTask task = new LoadTask(pdfiumCore, pdfDocument, pageIndex, width, height, key, imageView, item);
        synchronized (tasks) {
            tasks.put(key, task);
        }
        task.execute();
    }

    /** Stops the load waiting for the view tagged with this key, if it has not finished. */
    public void cancelLoadBitmapFromPdf(String key) {
        LoadTask task;
        synchronized (tasks) {
            task = tasks.remove(key);
        }
        if (task != null) {
            task.cancel(false);
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final PdfiumCore pdfiumCore;
        private final PdfDocument pdfDocument;
        private final int pageIndex;
        private final int width;
        private final int height;
        private final String key;
        private final ImageView imageView;
        private final AmountPicAdapter.BitItem item;

        LoadTask(PdfiumCore pdfiumCore, PdfDocument pdfDocument, int pageIndex, int width, int height,
                 String key, ImageView imageView, AmountPicAdapter.BitItem item) {
            this.pdfiumCore = pdfiumCore;
            this.pdfDocument = pdfDocument;
            this.pageIndex = pageIndex;
            this.width = width;
            this.height = height;
            this.key = key;
            this.imageView = imageView;
            this.item = item;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            if (isCancelled()) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            pdfiumCore.renderPageBitmap(pdfDocument, bitmap, pageIndex, 0, 0, width, height);
            imageCache.addBitmapToLruCache(key, bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            synchronized (tasks) {
                tasks.remove(key);
            }
            if (bitmap == null) {
                return;
            }
            if (item != null) {
                item.setBitmap(bitmap);
            }
            if (key.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /** Page pictures by key, up to 30 MB. */
    public static class ImageCache {
        private final LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(30 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };

        public synchronized void addBitmapToLruCache(String key, Bitmap bitmap) {
            if (lruCache.get(key) == null && bitmap != null) {
                lruCache.put(key, bitmap);
            }
        }

        public synchronized Bitmap getBitmapFromLruCache(String key) {
            return lruCache.get(key);
        }

        public void clearCache() {
            lruCache.evictAll();
        }
    }
}
