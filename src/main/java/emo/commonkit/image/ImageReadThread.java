/*
 * A single background thread with its own Looper decodes pictures off the caller's thread and asks
 * the current view to redraw after a batch of reads. Callers get the Handler through getHandler
 * and post a Params object with one of two messages. Message 1 reads through ImageKit. Message 3
 * checks an ImageLib, decodes through a PictureService on a miss and stores the result. After such
 * a read the handler posts message 2 to itself, and the counter sum, touched only on the looper
 * thread, holds the redraw back until the last pending read.
 */
package emo.commonkit.image;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.android.java.awt.image.BufferedImage;

import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.wp.control.EWord;

import com.syrotro.pdf.DocumentHelper2;

/**
 * 在该线程中进行图片数据的读取，当读取成功后将刷新视图
 */
public class ImageReadThread extends Thread {

    private static ImageReadThread instance;

    private Looper loop;

    private volatile Handler handler;

    /**
     * 统计此次队列中一共读取了多少文件（在读取结束后一起刷新或重绘）
     */
    private int sum;

    /**
     * Starting the thread here means handler is created later, inside run; getHandler waits out
     * that gap.
     */
    private ImageReadThread() {
        setName("ImageReadThread");
        start();
    }

    public static synchronized ImageReadThread getInstance() {
        if (instance == null) {
            instance = new ImageReadThread();
        }
        return instance;
    }

    public void dispose() {
        if (loop != null) {
            loop.quit();
            loop = null;
        }
        handler = null;
        instance = null;
    }

    /**
     * Polls every 100 ms until run has published the handler, and volatile makes that write
     * visible to this thread. An interrupt is logged and polling goes on.
     */
    public Handler getHandler() {
        while (true) {
            if (handler != null) {
                return handler;
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    DocumentHelper2.logException(e);
                }
            }
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        loop = Looper.myLooper();
        handler = new Handler(loop) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        sum++;
                        Params params = (Params) msg.obj;
                        ImageKit.getImage(params.srcPath, false, params.width, params.height, -1, false, null);
                        break;
                    case 2: {
                        // Example: three reads queued as 3, 3, 3 raise sum to 3 and queue three
                        // 2s. The first two 2s only count down (3 to 2, then 2 to 1); the third
                        // sees 1, refreshes, and leaves sum at 0.
                        if (sum <= 1) {
                            MainApp mainApp = MainApp.getInstance();
                            if (mainApp == null) {
                                return;
                            }
                            ApplicationPane appPane = mainApp.getApplicationPane();
                            if (appPane == null) {
                                return;
                            }
                            View view = appPane.getView();
                            if (view instanceof EWord) {
                                ((EWord) view).refresh();
                            } else if (view != null) {
                                view.postInvalidate();
                            }
                        }
                        sum--;
                        return;
                    }
                    case 3: {
                        Params params1 = (Params) msg.obj;
                        BufferedImage image = null;
                        if (params1.lib != null) {
                            image = params1.lib.getImage(params1.srcPath, params1.width, params1.height, params1.picHashCode, params1.isPreview ? ImageLib.PREVIEW : ImageLib.SRC);
                        }
                        // A cache hit returns without touching sum or posting message 2.
                        if (image != null) {
                            return;
                        }
                        sum++;
                        image = params1.picService.getImage(params1.srcPath, params1.width, params1.height, params1.isPreview ? PictureParser.SCAN_FOR_PREVIEW : PictureParser.SCAN_FOR_NORMAL, params1.crop);
                        // A failed decode still reaches the shared post of message 2, which
                        // balances the sum++ above.
                        if (image == null) {
                            break;
                        }
                        if (params1.lib != null) {
                            params1.lib.putImage(params1.srcPath, params1.width, params1.height, image, params1.picHashCode, params1.isPreview ? ImageLib.PREVIEW : ImageLib.SRC);
                        }
                        break;
                    }
                    default:
                        return;
                }
                //读取结束后通知刷新视图
                this.sendMessage(this.obtainMessage(2));
            }
        };
        Looper.loop();
    }

    /**
     * Params is a non-static inner class, so instances are created through a thread object
     * (thread.new Params()). Case 3 reads srcPath, width, height, picHashCode, lib, isPreview,
     * crop and picService; a null lib skips the cache on both the lookup and the store.
     */
    public class Params {
        public int width;
        public int height;
        public String srcPath;
        public int picHashCode;
        public ImageLib lib;
        public boolean noAlpha = false;
        public boolean isPreview;
        public double[] crop;
        public PictureService picService;
        public int scanType;
    }
}
