package com.syrotro.vivo.setting;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.architecture.tools.Loger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HtmlReadView extends FrameLayout {
    private String filePath;
    private String cacheFilePath;
    /**
     * Resolved once, when the view is constructed; cached HTML copies are written directly under
     * this directory.
     */
    private String cacheDir = getContext().getCacheDir().getAbsolutePath();
    private YozoWebView webView;
    /**
     * Direction of the next double-tap zoom step: true zooms in until the scale reaches 5, and
     * false zooms out until it is back at 1.
     */
    private boolean isZoomIn = true;

    /**
     * The WebView is not added here: the layout listener adds it after layout, sized in pixels to
     * this view's drawing rect.
     */
    public HtmlReadView(Context context, String filePath) {
        super(context);
        this.filePath = filePath;
        webView = new YozoWebView(context);
        Drawable drawable = getResources().getDrawable(R.drawable.vivo_web_view_scrollbar, null);
        // The scrollbar thumb setter exists from API 29, and the 4dp right padding is applied only
        // together with that custom thumb.
        if (Build.VERSION.SDK_INT >= 29) {
            webView.setVerticalScrollbarThumbDrawable(drawable);
            webView.setPadding(0, 0, DensityUtil.dp2px(4f), 0);
        }
        webView.setBackgroundColor(getResources().getColor(R.color.transparent));
        webView.getSettings().setSavePassword(false);

        // Re-adds the WebView with explicit pixel dimensions each time this view's drawn size
        // changes, so the child follows every resize.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            private Rect lastRect;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect outRect = new Rect();
                v.getDrawingRect(outRect);

                // 相等则过滤
                if (null != lastRect && lastRect.width() == outRect.width() && lastRect.height() == outRect.height()) {
                    return;
                }
                lastRect = new Rect(outRect);

                Loger.d("HtmlReadView outRect:" + outRect);

                // Removing first is required because addView throws IllegalStateException when the
                // child still has a parent, and here the same WebView instance is added on every
                // resize.
                removeAllViews();
                LayoutParams layoutParams = new LayoutParams(outRect.width(), outRect.height());
                addView(webView, layoutParams);
            }
        });
    }

    /**
     * Adds the WebView at once at MATCH_PARENT (-1, -1) in both directions and, unlike the other
     * constructor, sets no scrollbar, background or layout listener.
     */
    public HtmlReadView(Context context, String filePath, UserAgreementDialog settingDialog) {
        super(context);
        this.filePath = filePath;
        webView = new YozoWebView(context);
        addView(webView, new LayoutParams(-1, -1));
        webView.getSettings().setSavePassword(false);
    }


    /**
     * 复制html文件
     */
    private void copyFile() {

        // The cached name is the source name with its last extension replaced by .html, for
        // example report.htm becomes <cacheDir>/report.html. A name without a dot makes
        // lastIndexOf return -1, and substring then throws.
        String filename = new File(filePath).getName();
        String htmlPath = filename.substring(0, filename.lastIndexOf(".")) + ".html";
        cacheFilePath = cacheDir + File.separatorChar + htmlPath;
        File cacheFile = new File(cacheFilePath);
        // 如果存在这个文件，先删除，确保每次都是最新的数据
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        // Asset files are loaded by their own path and are not copied.
        if (filePath.contains("/android_asset")) {
            return;
        }

        // Copy errors are thrown on to showView, which then skips loading.
        try (InputStream input = new FileInputStream(filePath);
             OutputStream out = new FileOutputStream(cacheFilePath)) {
            // Copies in 4096-byte chunks, writing only the count each read returned.
            // Try-with-resources closes both streams even when a read or write fails.
            byte[] bytes = new byte[4096];
            int read = 0;
            while ((read = input.read(bytes)) != -1) {
                out.write(bytes, 0, read);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Must run after copyFile, because the non-asset branch loads cacheFilePath, which copyFile
     * assigns.
     */
    private void loadHtmlFile() {

        // 不使用缓存，包括由协议控制的缓存行为
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebSettings settings = webView.getSettings();
        //设置WebView属性，能够执行Javascript脚本
        settings.setJavaScriptEnabled(true);
        //设置可以支持缩放
        settings.setSupportZoom(true);
        //设置出现缩放工具
        settings.setBuiltInZoomControls(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDisplayZoomControls(false);

        // Only the double-tap hook does any work; the other touch hooks are left empty.
        webView.setOnTouchScreenListener(new YozoWebView.OnTouchScreenListener() {
            @Override
            public void onTouchScreen() {

            }

            @Override
            public void onDoubleTap() {
                // A scale at or below 1 always restarts the zoom-in direction. For example,
                // starting at scale 1, taps zoom in until a step leaves the scale at 5 or more,
                // which flips isZoomIn; later taps zoom out until the scale is back at 1.
                if (webView.getScale() <= 1.0) {
                    isZoomIn = true;
                }
                if (webView.getScale() < 5 && isZoomIn) {
                    webView.zoomIn();
                    if (webView.getScale() >= 5) {
                        isZoomIn = false;
                    }
                } else {
                    webView.zoomOut();
                    if (webView.getScale() <= 1.0) {
                        isZoomIn = true;
                    }
                }

            }

            @Override
            public void onSingleTapConfirmed() {

            }

            @Override
            public void onReleaseScreen() {

            }
        });
        // View.setOnScrollChangeListener exists from API 23 (M), so older versions send no scroll
        // reports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Reports true once the page has scrolled more than 5 px down and false within
                    // 5 px of the top. setCallBack must have been called before scrolling starts,
                    // because callBack is invoked without a check.
                    boolean isScroll = scrollY > 5;
                    callBack.onCall(isScroll);
                }
            });
        }

        // 消费长按事件
        webView.setOnLongClickListener(v -> true);

        // The inner class named WebViewClient is a WebChromeClient subclass whose only override
        // forwards progress to super.
        webView.setWebChromeClient(new WebViewClient());
        // 设置WebView编码方式防止乱码
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // Asset paths are loaded in place because copyFile returned before copying them.
        if (filePath.contains("/android_asset")) {
            webView.loadUrl("file://" + filePath);
        } else {
            webView.loadUrl("file://" + cacheFilePath);
        }
    }

    /**
     * Deletes a file, or a directory tree depth-first, and swallows any exception so disposal goes
     * on.
     */
    private void recursionDeleteFile(File file) {
        try {
            if (file.isFile()) {
                file.delete();
                return;
            }
            if (file.isDirectory()) {
                File[] childFile = file.listFiles();
                if (childFile == null || childFile.length == 1) {
                    file.delete();
                }
                for (File f : childFile) {
                    recursionDeleteFile(f);
                }
                file.delete();
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Destroys the WebView and removes the cached HTML copy. cacheFilePath must already have been
     * set by showView.
     */
    public void dispose() {
        if (webView != null) {
            webView.destroy();
        }
        File file = new File(cacheFilePath);
        if (file.exists()) {
            recursionDeleteFile(file);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back navigates the WebView history first; only when there is no earlier page does the
        // key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回webView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void postReload() {
        // Defers the reload by 20 ms through a Handler bound to the calling thread's Looper, so it
        // must be called from a thread that has one, such as the main thread.
        new Handler().postDelayed(this::reload, 20);
    }

    public void reload() {
        if (null != webView) {
            webView.reload();
        }
    }


    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Receives the scroll state from the listener set in loadHtmlFile.
     */
    private CallBack callBack;

    class WebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    public interface CallBack {
        void onCall(boolean isScroll);
    }


    /**
     * Counts how many of the first five lines contain a colon and, ignoring case, one of the
     * checkList words. Read failures are swallowed, and the copy and load still run. Any exception
     * from copyFile, such as a failed copy, silently skips loadHtmlFile.
     */
    public void showView() {
        // 判断是否是 mht 文件，结果不再进行逻辑处理
        File file = new File(filePath);
        BufferedReader reader = null;
        try {
            /*
             * 判断是否符合常见邮件格式的方法： 逐行读取文件的前几行 1)若包含from / mime-version / subject /
             * content-type，且写在文件最上方，即为mht文件 2)若不在最上方，只是正文里包含相应语句，不是mht文件
             */
            String[] checkList = { "from", "mime-version", "subject",
                    "content-type" };
            reader = new BufferedReader(new FileReader(file));
            // n counts down from 5, so at most five lines are read, and a shorter file ends the
            // loop at the first null line.
            int n = 5;
            int count = 0;
            while (--n >= 0) {
                // 读取一行
                String line = reader.readLine();
                if (line == null)
                    break;
                if (line.indexOf(':') != -1) {
                    line = line.toLowerCase();
                    // 判断5行内是否包含了标签
                    for (int i = 0; i < 4; i++) {
                        // Substring match: because of the break, a line such as "Subject: x"
                        // counts once even when it contains several keywords.
                        if (line.indexOf(checkList[i]) != -1) {
                            count++;
                            break;
                        }
                    }
                }
            }
        }catch (Exception e) {
            // 文件读写出现异常
        }finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        try {
            copyFile();
            loadHtmlFile();
        } catch (Exception e) {
        }

    }
}
