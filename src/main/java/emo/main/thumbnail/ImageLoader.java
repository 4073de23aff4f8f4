package emo.main.thumbnail;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysafen.browser.BrowserKit;

import emo.main.MainApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads page thumbnails of the open document (pages of a text, slides of a presentation) in the
 * background and keeps them in a memory cache. One instance serves the process; the first
 * getInstance call fixes the thread count and the queue order.
 */
public class ImageLoader {
    private static ImageLoader instance;

    public enum Type {
        FIFO, LIFO
    }

    /** The size a thumbnail is scaled to. */
    public static class ImageSize {
        public int width;
        public int height;
    }

    private final LinkedBlockingDeque<Runnable> tasks = new LinkedBlockingDeque<>();
    private final ThreadPoolExecutor pool;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<Integer, Bitmap> cache;

    private ImageLoader(int threadCount, final Type type) {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        cache = new LruCache<Integer, Bitmap>(maxMemory / 8) {
            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                return value.getByteCount();
            }
        };
        LinkedBlockingDeque<Runnable> queue = type == Type.LIFO ? new LinkedBlockingDeque<Runnable>() {
            @Override
            public Runnable take() throws InterruptedException {
                return takeLast();
            }

            @Override
            public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
                return pollLast(timeout, unit);
            }
        } : tasks;
        pool = new ThreadPoolExecutor(threadCount, threadCount, 30, TimeUnit.SECONDS, queue);
    }

    public static synchronized ImageLoader getInstance() {
        return getInstance(2, Type.LIFO);
    }

    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            instance = new ImageLoader(Math.max(1, threadCount), type);
        }
        return instance;
    }

    /**
     * Shows the page in the view, from the cache or once it is drawn. False when the document
     * has no pages to draw.
     */
    public boolean loadImage(final int index, final ImageView imageView) {
        imageView.setTag(index);
        Bitmap cached = cache.get(index);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return true;
        }
        final BrowserKit kit = MainApp.getInstance() == null ? null : MainApp.getInstance().getBrowserKit();
        if (kit == null) {
            return false;
        }
        final ImageSize size = getImageViewWidth(imageView);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap page = kit.getPageView(index);
                if (page == null) {
                    return;
                }
                int width = Math.max(1, size.width);
                int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                final Bitmap thumbnail = Bitmap.createScaledBitmap(page, width, height, true);
                cache.put(index, thumbnail);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Integer.valueOf(index).equals(imageView.getTag())) {
                            imageView.setImageBitmap(thumbnail);
                        }
                    }
                });
            }
        });
        return true;
    }

    public void clearCache() {
        cache.evictAll();
    }

    /** Drops the thumbnails that are waiting to be drawn. */
    public void clearTask() {
        pool.getQueue().clear();
    }

    /** The view's width (its layout width, else its max width, else the screen's) and height. */
    public ImageSize getImageViewWidth(ImageView imageView) {
        ImageSize size = new ImageSize();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int width = imageView.getWidth() > 0 ? imageView.getWidth() : params != null ? params.width : 0;
        if (width <= 0) {
            width = imageView.getMaxWidth();
        }
        if (width <= 0 || width == Integer.MAX_VALUE) {
            width = imageView.getResources().getDisplayMetrics().widthPixels;
        }
        int height = imageView.getHeight() > 0 ? imageView.getHeight() : params != null ? params.height : 0;
        if (height <= 0) {
            height = imageView.getMaxHeight();
        }
        if (height <= 0 || height == Integer.MAX_VALUE) {
            height = imageView.getResources().getDisplayMetrics().heightPixels;
        }
        size.width = width;
        size.height = height;
        return size;
    }
}
