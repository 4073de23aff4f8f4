/*
 * Shows page thumbnails in ImageViews through one shared instance. A cached bitmap is shown at
 * once; otherwise an AsyncTask draws the page into a new RGB_565 bitmap off the main thread,
 * caches it in a 30 MB LRU cache and shows it on the main thread. The ImageView's tag names the
 * page it last asked for, and a finished task sets its bitmap only if the tag still matches.
 */
package com.syrotro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.sysafen.browser.BrowserKit;

public class PgThumbUtlis {
    private static PgThumbUtlis instance;
    private ImageCache imageCache;

    public static PgThumbUtlis getInstance() {
        // Created on the first call and reused after that, so every caller shares one cache.
        if (instance == null) {
            instance = new PgThumbUtlis();
        }
        return instance;
    }

    private PgThumbUtlis() {
        //创建30m的Bitmap缓存大小
        imageCache = new ImageCache();
    }

    public void cancelLoadBitmapFromPg(String pageString) {
    }

    public void loadBitmapFromPg(Context context, ImageView imageView, BrowserKit browserKit,
                                 int pageNum, int showWidth, int showHeight) {
        loadBitmapFromPg(context, imageView, browserKit, pageNum, showWidth, showHeight, -1);
    }

    public void loadBitmapFromPg(Context context, ImageView imageView, BrowserKit browserKit,
                                 int pageNum, int showWidth, int showHeight, int bitmapRadius) {
        try {
            if (imageView != null && browserKit != null && pageNum >= 0) {
                // The key is the page number alone, so a hit returns whatever bitmap was first
                // cached for that page, whatever size or radius this call asks for.
                String keyPage = pageNum + "";
                // The tag is set before either path, so a task still running for an earlier page
                // on this view sees the mismatch and leaves the view alone.
                imageView.setTag(keyPage);

                //若缓存中有;设置缓存
                Bitmap bitmapFromLruCache = imageCache.getBitmapFromLruCache(keyPage);
                if (bitmapFromLruCache != null) {
                    // A radius of -1 means a plain bitmap. Any other value, including 0, wraps the
                    // bitmap in an anti-aliased RoundedBitmapDrawable.
                    if (bitmapRadius != -1) {
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmapFromLruCache);
                        roundedBitmapDrawable.getPaint().setAntiAlias(true);
                        roundedBitmapDrawable.setCornerRadius(bitmapRadius);
                        imageView.setImageDrawable(roundedBitmapDrawable);
                    } else {
                        imageView.setImageBitmap(bitmapFromLruCache);
                    }
                    return;
                }
                // 开启异步任务线程去加载图片，并把Bitmap加进缓存
                MyAsynctask pgAsynctask = new MyAsynctask(browserKit, showWidth, showHeight, pageNum, keyPage, imageView, bitmapRadius);
                // execute must be called on the main thread. This try block covers only
                // scheduling, so errors while drawing are not caught here.
                pgAsynctask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // AsyncTask 负责获取bitmap并加入内存缓存中
    private class MyAsynctask extends AsyncTask<Void, Void, Bitmap> {
        BrowserKit browserKit;
        int reqWidth;
        int reqHeight;
        int pageNum;
        String keyPage;
        ImageView imageView;
        int bitmapRadius = -1;//图片圆角

        MyAsynctask(BrowserKit kit, int showWidth, int showHeight,
                    int pageNum, String keyPage, ImageView image, int bitmapRadius) {
            this.browserKit = kit;
            this.reqWidth = showWidth;
            this.reqHeight = showHeight;
            this.pageNum = pageNum;
            this.keyPage = keyPage;
            this.imageView = image;
            this.bitmapRadius = bitmapRadius;
        }

        // 执行 execute() 时先调用
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // 执行加载bitmap的任务
        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            // reqWidth and reqHeight must be positive or createBitmap throws. RGB_565 uses 2 bytes
            // per pixel, so a 200x300 thumbnail takes 120,000 bytes of the budget.
            bitmap = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.RGB_565);
            browserKit.drawPgPage(bitmap, pageNum);
            if (bitmap != null) {
                // This runs on a background thread, which is why the cache's add and get methods
                // are synchronized.
                imageCache.addBitmapToLruCache(keyPage, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                //先检查控件和key是否对应
                if (imageView.getTag().toString().equals(keyPage)) {
                    if (bitmapRadius != -1) {
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
                        roundedBitmapDrawable.getPaint().setAntiAlias(true);
                        roundedBitmapDrawable.setCornerRadius(bitmapRadius);
                        imageView.setImageDrawable(roundedBitmapDrawable);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }

    }

    /*
     * Bitmap缓存类
     */
    public class ImageCache {
        private LruCache<String, Bitmap> lruCache;

        public ImageCache() {
            initLruCache();
        }

        private void initLruCache() {
            if (lruCache == null) {
                int memory = 30 * 1024 * 1024;
                lruCache = new LruCache<String, Bitmap>(memory) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        // Entries are sized in bytes to match the 30 * 1024 * 1024 capacity, so
                        // eviction starts once the cached bitmaps together pass 30 MB.
                        return value.getRowBytes() * value.getHeight();
                    }
                };
            }

        }

        //添加Bitmap到内存缓存
        public synchronized void addBitmapToLruCache(String key, Bitmap bitmap) {
            // An existing entry is never replaced, so when two tasks render the same page only the
            // first result is cached.
            if (getBitmapFromLruCache(key) == null) {
                if (lruCache != null && bitmap != null) {
                    lruCache.put(key, bitmap);
                }
            }
        }

        //清除Bitmap缓存
        public void clearCache() {
            if (lruCache != null) {
                lruCache.evictAll();
            }
        }

        //从内存缓存中获取Bitmap
        public synchronized Bitmap getBitmapFromLruCache(String key) {
            Bitmap bitmap = null;
            if (lruCache != null) {
                bitmap = lruCache.get(key);
            }
            return bitmap;
        }
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

}
