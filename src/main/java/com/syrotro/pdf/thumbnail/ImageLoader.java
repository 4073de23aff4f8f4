/*
 * Renders PDF pages to thumbnail bitmaps off the UI thread and shows them in ImageViews, keeping
 * results in a memory cache keyed by page index. loadImage first checks the cache; on a miss it
 * queues a render task, and a dedicated looper thread pulls tasks from that queue in LIFO or FIFO
 * order and hands them to a fixed thread pool. Each task renders the page with PdfiumCore, caches
 * the result and posts it to a Handler on the calling thread, which shows it only if the
 * ImageView's tag still names that page. One shared instance is built by getInstance, and a
 * document passed later only takes effect if none was set before.
 */
package com.syrotro.pdf.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.collection.LruCache;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.util.Size;

import emo.main.Utils;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * @INFO:
 * 自定义缩略图加载类，既可以将pdf转换为图片加载到imageView，
 * 也可以将没一页pdf转换为bitmap
 * 自带缓存机制
 * 请使用getInstance(PdfiumCore pdfiumCore, PdfDocument pdfDocument) 实例化
 */
public class ImageLoader {
    /**
     * Single shared loader; built once under the class lock and returned by every getInstance
     * overload.
     */
    private static ImageLoader mInstance;
    /**
     * 缓存加载线程池 LIFO
     */
    private ExecutorService mThreadPool;

    /**
     * 任务等待队列
     */
    private LinkedList<Runnable> mTasks;

    /**
     * 后台轮询线程
     */
    private Thread mPoolThread;
    /**
     * Bound to the poll thread's looper; each message it receives dispatches at most one queued
     * task. It stays null until the poll thread has started, which is why addTask may wait on
     * mSemaphore.
     */
    private Handler mPoolThreadHandler;

    /**
     * 与UI线程交互
     */
    private Handler mHandler;

    /**
     * 图片缓存变量
     */
    private LruCache<String, Bitmap> mLruCache;

    /**
     * 队列调度
     */
    private Type mType = Type.LIFO;

    /**
     * 等待轮询线程的Handler创建完成
     */
    private volatile Semaphore mSemaphore = new Semaphore(0);

    /**
     * 控制线程池任务并发
     */
    private volatile Semaphore mPoolSemaphore;

    /**
     * pdf文件
     */
    private PdfDocument pdfDocument;
    /**
     * Read by render tasks on pool threads; a task that finds this or pdfDocument null ends
     * without rendering.
     */
    private PdfiumCore pdfiumCore;

    /**
     * 任务队列最大容纳数量
     */
    private static int mMaxTask = 10000;

    /**
     * 队列调度类型
     */
    public enum Type {
        /**
         * FIFO serves the oldest queued task first and LIFO the newest, so with LIFO the most
         * recently requested pages render first.
         */
        FIFO, LIFO
    }

    /**
     * 初始化
     *
     * @param threadCount 指定起几个线程进行加载
     * @param type        队列调度类型 FIFO, LIFO
     */
    private void init(int threadCount, Type type) {
        // The poll thread owns a Looper so other threads can post to it; its handler must exist
        // before any task is queued, which mSemaphore signals.
        mPoolThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                mPoolThreadHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Runnable runnable = getTask();
                        if (runnable != null) {
                            //执行任务
                            mThreadPool.execute(runnable);
                            // After handing a task to the pool the poll thread takes a permit, and
                            // each task returns one in its finally block; once all threadCount
                            // permits are held this thread blocks, so later tasks wait in mTasks
                            // where ordering and trimming still apply. With threadCount 2, A and B
                            // take both permits, C is handed over and the thread then blocks until
                            // A or B finishes. An interrupt is swallowed and polling goes on.
                            try {
                                //控制线程池任务并发
                                mPoolSemaphore.acquire();
                            } catch (InterruptedException e) {
                            }
                        }

                    }
                };
                //释放一个信号量
                mSemaphore.release();
                //开始轮询
                Looper.loop();
            }
        };
        mPoolThread.start();

        // The cache gets one thirty-second of the heap limit, counted in bytes: with a 256 MB
        // limit it holds 8 MB.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // 设置缓存大小
        int cacheMemory = maxMemory / 32;
        mLruCache = new LruCache<String, Bitmap>(cacheMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // An entry costs its pixel bytes: a 200x300 RGB_565 thumbnail has 400 bytes per
                // row and costs 120,000 bytes.
                return value.getRowBytes() * value.getHeight();
            }
        };

        // 创建 线程池
        mThreadPool = Executors.newFixedThreadPool(threadCount);
        // Permits equal the pool size; the poll handler uses them to bound how much work is handed
        // to the pool at once.
        mPoolSemaphore = new Semaphore(threadCount);

        mTasks = new LinkedList<>();
        // A null type falls back to LIFO.
        mType = type == null ? Type.LIFO : type;
    }

    /**
     * Caps how many tasks mTasks may hold when one is taken; the value is static, so it applies to
     * the loader whichever overload built it, and the two-argument getInstance sets it to 30 when
     * it creates the loader.
     */
    public static void setMaxTask(int maxTask) {
        mMaxTask = maxTask;
    }

    public static int getMaxTask() {
        return mMaxTask;
    }

    /**
     * 从任务队列取出一个方法
     *
     * @return
     */
    private synchronized Runnable getTask() {
        if (mTasks.size() > 0) {
            // Before a task is taken, the oldest entries beyond mMaxTask are dropped: with 35
            // queued and a cap of 30 the first five go, and their ImageViews get no result from
            // them. Their messages are still pending, and once the queue runs dry those messages
            // get null here.
            while (mTasks.size() > mMaxTask) {
                mTasks.removeFirst();
            }
            if (mType == Type.FIFO) {
                return mTasks.removeFirst();
            } else if (mType == Type.LIFO) {
                return mTasks.removeLast();
            }
        }
        // An empty queue gives null, and the poll handler then does nothing.
        return null;
    }

    /**
     * Creates a one-thread LIFO loader with a 30-task cap on first use; later calls keep whatever
     * loader exists, with the settings it was built with.
     */
    public static ImageLoader getInstance(PdfiumCore pdfiumCore, PdfDocument document) {
        if (mInstance == null) {
            synchronized (ImageLoader.class) {
                if (mInstance == null) {
                    mInstance = new ImageLoader(1, Type.LIFO, pdfiumCore, document);
                    setMaxTask(30);
                }
            }
        }
        // Runs on every call, not only on creation, so a loader first built without a document
        // picks up the first non-null one passed here.
        mInstance.adoptDocument(pdfiumCore, document);
        return mInstance;
    }

    /**
     * threadCount and type apply only if this call creates the loader; unlike the two-argument
     * overload it leaves mMaxTask at its current value, 10000 unless changed.
     */
    public static ImageLoader getInstance(PdfiumCore pdfiumCore, PdfDocument document, int threadCount
            , Type type) {
        if (mInstance == null) {
            synchronized (ImageLoader.class) {
                if (mInstance == null) {
                    mInstance = new ImageLoader(threadCount, type, pdfiumCore, document);
                }
            }
        }
        mInstance.adoptDocument(pdfiumCore, document);
        return mInstance;
    }

    /**
     * The loader as made by an earlier call; a first call makes one with one thread, LIFO, that
     * takes its document from the first call that names one.
     */
    public static ImageLoader getInstance() {
        return getInstance(1, Type.LIFO);
    }

    /**
     * Passes no document, so the loader renders nothing until a later getInstance call supplies
     * one.
     */
    public static ImageLoader getInstance(int threadCount, Type type) {
        return getInstance(null, null, threadCount, type);
    }

    /**
     * A loader made before any document was named takes the first one named.
     */
    private synchronized void adoptDocument(PdfiumCore core, PdfDocument document) {
        // Only fills an empty slot: once a document is set, documents passed to later calls are
        // ignored and the core stays paired with the first document.
        if (pdfDocument == null && document != null) {
            pdfiumCore = core;
            pdfDocument = document;
        }
    }

    private ImageLoader(int threadCount, Type type, PdfiumCore pdfiumCore, PdfDocument document) {
        this.pdfiumCore = pdfiumCore;
        this.pdfDocument = document;
        // init starts the poll thread before returning, so the loader can take tasks as soon as it
        // is built.
        init(threadCount, type);
    }

    /**
     * 添加一个任务
     *
     * @param runnable
     */
    private synchronized void addTask(Runnable runnable) {
        try {
            // The first addTask may run before the poll thread has created its handler; acquire
            // waits for the single permit the poll thread releases once it has. After that the
            // handler is non-null and the wait is skipped, and since the method is synchronized
            // only one caller can be waiting.
            if (mPoolThreadHandler == null) {
                mSemaphore.acquire();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mTasks.add(runnable);
        // One message per added task, so each add gives the poll thread one chance to dispatch;
        // the handler does not read the message code.
        mPoolThreadHandler.sendEmptyMessage(0x110);
    }


    /**
     * 加载图片
     *
     * @param pageIndex 页码
     * @param imageView
     */
    public boolean loadImage(final int pageIndex, final ImageView imageView) {
        // 标记页码
        imageView.setTag(String.valueOf(pageIndex));
        // Created lazily on the thread calling loadImage, so the first call must come from a
        // thread with a Looper, normally the UI thread, and results arrive on that thread. It is
        // shared with the sized overload: whichever variant runs first builds the handler used for
        // both.
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // 获取得到图片
                    ImgBeanHolder holder = (ImgBeanHolder) msg.obj;
                    ImageView imageView = holder.imageView;
                    Bitmap bm = holder.bitmap;
                    // loadImage resets the view's tag to its page on every call, so a recycled
                    // view now bound to another page fails the check below and keeps its newer
                    // image.
                    String path = holder.path;
                    // 将path与getTag存储路径进行比较
                    if (imageView.getTag().toString().equals(path)) {
                        // holder.radius stays at -1 for this overload, so its results take the
                        // plain bitmap branch.
                        if (holder.radius != -1) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(imageView.getResources(), bm);
                            circularBitmapDrawable.getPaint().setAntiAlias(true);
                            circularBitmapDrawable.setCornerRadius(holder.radius);
                            imageView.setImageDrawable(circularBitmapDrawable);
                        } else {
                            imageView.setImageBitmap(bm);
                        }
                    }
                }
            };
        }
        // 根据path在缓存中获取bitmap
        Bitmap bm = getBitmapFromLruCache(String.valueOf(pageIndex));
        // A cache hit is shown at once and returns true; false means the image arrives later
        // through mHandler.
        if (bm != null) {
            imageView.setImageBitmap(bm);
            return true;
        } else {// 加入任务队列
            addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImageSize imageSize = getImageViewWidth(imageView);
                        if (pdfiumCore == null || pdfDocument == null) return;
                        int width = imageSize.width;
                        int height = imageSize.height;
                        Size pageSize = pdfiumCore.getPageSize(pdfDocument, pageIndex);
                        // 等比例计算缩略图的宽高
                        if (pageSize.getWidth() <= pageSize.getHeight()) {
                            // The page is fitted to the view keeping its aspect: for a 200x300
                            // view a 600x800 page keeps width 200 and gets height 200*800/600 =
                            // 266, while an 800x600 page keeps height 300 and gets width
                            // 300*800/600 = 400.
                            height = (width * pageSize.getHeight()) / pageSize.getWidth();
                        } else {
                            width = (height * pageSize.getWidth()) / pageSize.getHeight();
                        }
                        // Full-colour render buffer at the fitted size; it is only an intermediate
                        // and is recycled once copied.
                        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        if (!pdfDocument.hasPage(pageIndex)) {
                            pdfiumCore.openPage(pdfDocument, pageIndex);
                        }
                        pdfiumCore.renderPageBitmap(pdfDocument, bm, pageIndex, 0, 0, width, height);

                        // 缩略图显示处理
                        Bitmap thumBm = Bitmap.createBitmap(imageSize.width, imageSize.height,
                                Bitmap.Config.RGB_565);
                        // The thumbnail is always exactly the view's size, in RGB_565 at two bytes
                        // per pixel.
                        Canvas canvas = new Canvas(thumBm);
                        // Runs before the page is drawn, so the page is painted over whatever it
                        // puts on the canvas.
                        Utils.setNightModeCanvas(imageView.getContext(), canvas, 0);
                        if (pageSize.getWidth() <= pageSize.getHeight()) {
                            canvas.drawBitmap(bm, 0, 0, null);
                        } else {
                            // Landscape pages are shifted left by half the overflow: a 400-wide
                            // render in a 200-wide view is drawn at x = -100, keeping the centre.
                            canvas.drawBitmap(bm, (0 - (width - imageSize.width)) / 2f, 0, null);
                        }
                        // Detaches thumBm from the canvas before it is cached and shared.
                        canvas.setBitmap(null);

                        addBitmapToLruCache(String.valueOf(pageIndex), thumBm);
                        bm.recycle();

                        ImgBeanHolder holder = new ImgBeanHolder();
                        // addBitmapToLruCache keeps an existing entry, so the bitmap delivered is
                        // whatever the cache holds for this page, which may be one stored earlier
                        // rather than thumBm.
                        holder.bitmap = getBitmapFromLruCache(String.valueOf(pageIndex));
                        holder.imageView = imageView;
                        holder.path = String.valueOf(pageIndex);
                        Message message = Message.obtain();
                        message.obj = holder;
                        mHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on every path, including the early return and exceptions, giving
                        // back the permit the poll thread took for this task; without it the poll
                        // thread would stop dispatching once the permits ran out.
                        mPoolSemaphore.release();
                    }

                }
            });
            return false;
        }
    }


    /**
     * 加载图片,按照指定宽高加载图片
     *
     * @param pageIndex 页码
     * @param imageView
     * @param reqWidth  指定宽
     * @param reqHeight 指定高
     */
    public boolean loadImage(final int pageIndex, final ImageView imageView, int
            reqWidth, int reqHeight) {
        // -1 means no rounded corners.
        return loadImage(pageIndex, imageView, reqWidth, reqHeight, -1);
    }

    /**
     * 加载图片,按照指定宽高加载图片
     *
     * @param pageIndex 页码
     * @param imageView
     * @param reqWidth  指定宽
     * @param reqHeight 指定高
     * @param radius    圆角弧度
     */
    public boolean loadImage(final int pageIndex, final ImageView imageView, int
            reqWidth, int reqHeight, int radius) {
        // 标记页码
        imageView.setTag(String.valueOf(pageIndex));
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // 获取得到图片
                    ImgBeanHolder holder = (ImgBeanHolder) msg.obj;
                    ImageView imageView = holder.imageView;
                    Bitmap bm = holder.bitmap;
                    String path = holder.path;
                    // 将path与getTag存储路径进行比较
                    if (imageView.getTag().toString().equals(path)) {
                        if (holder.radius != -1) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(imageView.getResources(), bm);
                            circularBitmapDrawable.getPaint().setAntiAlias(true);
                            circularBitmapDrawable.setCornerRadius(holder.radius);
                            imageView.setImageDrawable(circularBitmapDrawable);
                        } else {
                            // Null or recycled bitmaps are skipped here.
                            if (bm != null && !bm.isRecycled()) {
                                imageView.setImageBitmap(bm);
                            }
                        }
                    }
                }
            };
        }
        // 根据path在缓存中获取bitmap
        Bitmap bm = getBitmapFromLruCache(String.valueOf(pageIndex));
        // The cache key ignores size and radius, so a page cached at one size is returned for any
        // requested size, while the radius is applied fresh on each call.
        if (bm != null) {
            if (radius != -1) {
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bm);
                circularBitmapDrawable.getPaint().setAntiAlias(true);
                circularBitmapDrawable.setCornerRadius(radius);
                imageView.setImageDrawable(circularBitmapDrawable);
            } else {
                imageView.setImageBitmap(bm);
            }
            return true;
        } else {// 加入任务队列
            addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (pdfiumCore == null || pdfDocument == null) return;
                        // Renders at exactly the requested size with no aspect fitting, so the
                        // caller passes dimensions matching the page's proportions.
                        Bitmap bm = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
                        if (!pdfDocument.hasPage(pageIndex)) {
                            pdfiumCore.openPage(pdfDocument, pageIndex);
                        }
                        pdfiumCore.renderPageBitmap(pdfDocument, bm, pageIndex, 0, 0, reqWidth, reqHeight);

                        // 缩略图显示处理
                        Bitmap thumBm = Bitmap.createBitmap(reqWidth, reqHeight,
                                Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(thumBm);
                        Utils.setNightModeCanvas(imageView.getContext(), canvas, 0);
                        canvas.drawBitmap(bm, 0, 0, null);
                        canvas.setBitmap(null);
                        addBitmapToLruCache(String.valueOf(pageIndex), thumBm);
                        bm.recycle();

                        ImgBeanHolder holder = new ImgBeanHolder();
                        holder.bitmap = getBitmapFromLruCache(String.valueOf(pageIndex));
                        holder.imageView = imageView;
                        holder.path = String.valueOf(pageIndex);
                        // Carries the radius so the handler can wrap the bitmap in a
                        // RoundedBitmapDrawable.
                        holder.radius = radius;
                        Message message = Message.obtain();
                        message.obj = holder;
                        mHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        mPoolSemaphore.release();
                    }

                }
            });
            return false;
        }
    }


    /**
     * Halts the poll thread if it is alive and evicts every cached thumbnail, so later loadImage
     * calls have to render pages again.
     */
    public void clearCache() {
        try {
            if (mPoolThread != null && mPoolThread.isAlive()) {
                mPoolThread.stop();
            }
        } catch (Exception e) {

        }
        if (mLruCache != null) {
            mLruCache.evictAll();
        }
    }

    /**
     * 往LruCache加入bitmap，存在则不加
     */
    private void addBitmapToLruCache(String key, Bitmap bitmap) {
        // Leaves an existing entry in place, so a page rendered twice keeps its first bitmap; null
        // bitmaps are not stored.
        if (getBitmapFromLruCache(key) == null) {
            if (bitmap != null)
                mLruCache.put(key, bitmap);
        }
    }

    /**
     * 计算inSampleSize，用于压缩图片
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的宽度
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        // Subsamples only when both sides exceed the request, using the width ratio rounded: 1000
        // px wide for a 300 px request gives 3.33, so 3.
        if (width > reqWidth && height > reqHeight) {
            float ratio = (float) width / reqWidth;
            inSampleSize = Math.max(Math.round(ratio), Math.round(ratio));
        }
        return inSampleSize;
    }

    private Bitmap decodeSampledBitmapFromResource(String pathName, int reqWidth,
                                                   int reqHeight) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the bounds into options without allocating pixels; the second
        // decodes with the computed sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);

        return bitmap;
    }

    /**
     * 从LruCache中获取一张图片，如果不存在就返回null。
     */
    private Bitmap getBitmapFromLruCache(String key) {
        // LruCache.get also marks the entry as most recently used.
        return mLruCache.get(key);
    }

    /**
     * 根据imageView获得适当的压缩的宽和高
     */
    private ImageSize getImageViewWidth(ImageView imageView) {
        ImageSize imageSize = new ImageSize();
        final DisplayMetrics displayMetrics = imageView.getContext().getResources()
                .getDisplayMetrics();
        final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        // Width is taken in order from a positive layout width, the ImageView's max width read by
        // reflection, then the screen width; WRAP_CONTENT and MATCH_PARENT both fall through.
        // Height follows the same chain with the screen height.
        int width = layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : layoutParams.width;
        if (width <= 0)
            width = layoutParams.width;// 获取imageview的宽
        if (width <= 0)
            width = getImageViewFieldValue(imageView, "mMaxWidth");// 检查最大值
        if (width <= 0)
            width = displayMetrics.widthPixels;

        int height = layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : layoutParams.height;// 获取imageview的高
        if (height <= 0)
            height = layoutParams.height;
        if (height <= 0)
            height = getImageViewFieldValue(imageView, "mMaxHeight");// 检查最大值

        if (height <= 0)
            height = displayMetrics.heightPixels;
        imageSize.width = width;
        imageSize.height = height;

        return imageSize;

    }

    /**
     * 反射获得ImageView设置的最大宽度和高度
     */
    private static int getImageViewFieldValue(Object object, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);

            int fieldValue = (Integer) field.get(object);
            // Gives 0 when the field is missing, inaccessible or outside (0, Integer.MAX_VALUE),
            // so an unbounded maximum counts as unset.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE)
                value = fieldValue;
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Carries one result from a pool thread to mHandler in Message.obj.
     */
    private class ImgBeanHolder {
        /**
         * 返回的bitmap
         */
        Bitmap bitmap;
        /**
         * 当前的ImageView
         */
        ImageView imageView;
        /**
         * 当前的path，用于判断position是否相等，判断该ImageView之前是否设置过对应的图片
         */
        String path;
        /**
         * 圆角弧度，-1 表示不处理
         */
        int radius = -1;
    }

    /**
     * Target thumbnail size in pixels, as resolved by getImageViewWidth.
     */
    private class ImageSize {
        int width;
        int height;
    }
}
