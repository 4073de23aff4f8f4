/*
 * Shows a local HTML or MHT file in a GestureWebView inside a FrameLayout, working from a copy in
 * a cache directory. loadDocument reads the first header lines to decide whether the file is MHT.
 * An MHT file is converted to HTML in the cache; any other file is copied there under a .html
 * name, and asset paths are used as they are. setupWebView then configures the view, picks a text
 * encoding with NSDetector and loads the file URL. ProgressClient dismisses the shared progress
 * dialog, or reports layout completion in conversion mode, and release destroys the view and
 * deletes the cached copy.
 */
package app.preview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;

import emo.commonkit.NSDetector;
import emo.commonkit.NSICharsetDetectionObserver;
import emo.main.Html2MHTCompiler;
import emo.main.ProgressDialogUtil;
import emo.main.SystemConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.StoragePaths;

public class HtmlPreviewView extends FrameLayout {
    private GestureWebView webView;
    /**
     * Sets the direction of the double-tap zoom: true means zooming in, and it flips to false once
     * the scale reaches 5.
     */
    private boolean zoomAllowed = true;
    private String cacheDir;
    private String htmlPath;
    private String sourcePath;
    /**
     * Written by the detector's observer callback and by the ASCII shortcut in detectCharsetOf.
     */
    private boolean charsetDetected = false;
    private String charset = null;
    /**
     * Reset for each load so ProgressClient posts only one dismissal per page.
     */
    private boolean dialogDismissed = false;
    private Handler handler = new Handler();
    private IYozoApplication.OpenCallback openCallback;
    /**
     * Makes sure layoutComplete fires only once, even though progress passes 90 several times.
     */
    private boolean conversionDone = false;

    /**
     * 构造函数
     * @param context 上下文
     * @param sourcePath 文件路径
     * @param openCallback 打开回调
     */
    public HtmlPreviewView(Context context, String sourcePath, IYozoApplication.OpenCallback openCallback) {
        super(context);
        this.openCallback = openCallback;

        this.sourcePath = sourcePath;
        webView = new GestureWebView(context);
        // -1 is MATCH_PARENT, so the web view fills the frame in both directions.
        addView(webView, new LayoutParams(-1, -1));
        // cacheDir has to be set before loadDocument builds htmlPath from it.
        createCacheDir();
        Drawable scrollBarDrawable = getResources().getDrawable(R.drawable.vivo_web_view_scrollbar,null);
        // setVerticalScrollbarThumbDrawable exists only from API 29; the 2 dp right padding makes
        // room for the custom thumb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 设置自定义滚动条样式
            webView.setVerticalScrollbarThumbDrawable(scrollBarDrawable);
            webView.setPadding(0,0, DensityUtil.dp2px(2.0F),0);
        }
        webView.getSettings().setSavePassword(false);
    }

    private void copyAsHtml() throws IOException {
        File file = new File(sourcePath);
        // The last extension is replaced, so "a.b.txt" becomes "a.b.html". A name with no dot
        // gives substring(0, -1), which throws, and loadDocument's catch absorbs it.
        String htmlName = file.getName().substring(0, file.getName().lastIndexOf(".")) + ".html";
        htmlPath = cacheDir + File.separatorChar + htmlName;

        File file2 = new File(htmlPath);
        if (file2.exists()){
            file2.delete();
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(sourcePath);
            os = new FileOutputStream(htmlPath);
            // Copies in 4 KB chunks, writing exactly the count each read returns.
            byte[] b = new byte[1024 * 4];
            int len = -1;
            while ((len = is.read(b)) != -1) {
                os.write(b, 0, len);
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * ASCII checks run on each chunk only until the first non-ASCII chunk; after that, chunks go
     * to doIt until it reports a match. When every chunk is ASCII, "ASCII" wins. If the observer
     * never fires, the first probable charset is used, and null is returned when there is none.
     */
    private String detectCharsetOf(File file, NSDetector detector) throws IOException {
        detector.init(new NSICharsetDetectionObserver() {
            @Override
            public void notify(String charset) {
                charsetDetected = true;
                HtmlPreviewView.this.charset = charset;
            }
        });

        BufferedInputStream imp = new BufferedInputStream(new FileInputStream(file));
        boolean isAscii = true;
        boolean found = false;
        byte[] buf = new byte[1024];
        int len;

        while ((len = imp.read(buf, 0, buf.length)) != -1) {
            // Check if the stream is only ascii.
            if (isAscii)
                isAscii = detector.isAscii(buf, len);
            // Run the detector if it is not ascii.
            if (!isAscii && !found) {
                found = detector.doIt(buf, len, false);
            }
        }
        imp.close();

        // dataEnd lets the detector finish its guess, which may fire the observer before the
        // fields are read.
        detector.dataEnd();
        if (isAscii) {
            charset = "ASCII";
            charsetDetected = true;
        }

        if (!charsetDetected) {
            String[] probableCharsets = detector.getProbableCharsets();
            int max = probableCharsets.length;
            if (max > 0) {
                charset = probableCharsets[0];
            } else {
                return null;
            }
        }
        return charset;
    }

    /**
     * 创建缓存目录
     */
    private void createCacheDir() {
        // Only the last path level is created; if mkdir fails, cacheDir still names a missing
        // directory.
        cacheDir = StoragePaths.getPathByType(6);
        File f = new File(cacheDir);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * setOnScrollChangeListener below needs API 23, which is why the method requires M.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setupWebView() {
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // File-URL pages cannot read other file URLs or content from other origins, even though
        // JavaScript is on.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadsImagesAutomatically(true);

        webView.setOnTouchScreenListener(new GestureWebView.TouchListener() {
            @Override
            public void onDoubleTap() {
                // Each double tap zooms in one step until the scale reaches 5, then zooms out step
                // by step until it drops back to 1 or below.
                if (webView.getScale() <= 1) {
                    zoomAllowed = true;
                }
                if (webView.getScale() < 5 && zoomAllowed) {
                    webView.zoomIn();
                    if (webView.getScale() >= 5) {
                        zoomAllowed = false;
                    }
                } else {
                    webView.zoomOut();
                    if (webView.getScale() <= 1) {
                        zoomAllowed = true;
                    }
                }
            }

            @Override
            public void onReleaseScreen() {
            }

            @Override
            public void onTouchScreen() {
            }

            @Override
            public void onSingleTapConfirmed() {
            }
        });

        // scrollCallback must be set through setCallBack before the page scrolls, because it is
        // called without a check. It gets true once the page is more than 5 px down from the top.
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > 5) {
                    scrollCallback.onCall(true);
                } else {
                    scrollCallback.onCall(false);
                }
            }
        });
        // Returning true consumes every long click, so WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setWebChromeClient(new ProgressClient());
        // Cleared before loadUrl so that this load's progress can dismiss the dialog.
        dialogDismissed = false;
        String charset="utf-8";
        try {
            // For an asset source htmlPath is still null, so new File(null) throws a
            // NullPointerException. The catch swallows it and "utf-8" stays.
            charset = detectEncoding(new File(htmlPath));
        } catch (Exception ignored) {
        }
        webView.getSettings().setDefaultTextEncodingName(charset);
        if (sourcePath.contains("/android_asset")) {
            webView.loadUrl("file://" + sourcePath);
        } else {
            webView.loadUrl("file://" + htmlPath);
        }

    }

    /**
     * Uses a new NSDetector on each call, but the charset fields it writes belong to this view.
     */
    public String detectEncoding(File file) throws IOException {
        return detectCharsetOf(file, new NSDetector());
    }

    public void setCallBack(ScrollCallback callBack) {
        this.scrollCallback = callBack;
    }

    private ScrollCallback scrollCallback;

    public interface ScrollCallback {
        void onCall(boolean scrolled);
    }

    /**
     * 加载文档
     */
    public void loadDocument() {
        boolean isMHT = false;
        File file = new File(sourcePath);
        BufferedReader br = null;
        try {
            String[] words = new String[]{"from", "mime-version", "subject", "content-type"};
            int count = 0;
            // The pre-decrement allows at most five lines, counting 4 down to 0. Lines without a
            // colon are skipped but still use up one of the five.
            int line = 5;

            br = new BufferedReader(new FileReader(file));
            String s;
            // Look at the first few header lines for MHT/MIME markers
            while (--line >= 0 && (s = br.readLine()) != null) {

                if (s.indexOf(':') == -1) {
                    continue;
                }

                s = s.toLowerCase();
                // A line counts at most once, even if it holds several of the words.
                for (int i = 0; i < 4; i++) {
                    if (s.indexOf(words[i]) != -1) {
                        count++;
                        break;
                    }
                }

            }


            // At least two of the first five lines must look like MIME headers; for example,
            // "From: x" and "MIME-Version: 1.0" are enough.
            isMHT = count >= 2;
        } catch (Exception e) {
            isMHT = false;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // MHT is converted to HTML and any other file but an asset is copied byte for byte. Any failure,
        // including one in setupWebView, dismisses the progress dialog and nothing is shown.
        try {
            if (isMHT) {
                String htmlName = file.getName().substring(0, file.getName().lastIndexOf(".")) + ".html";
                htmlPath = cacheDir + File.separatorChar + htmlName;
                File f = new File(htmlPath);
                if (f.exists()) {
                    f.delete();
                }
                // Converts the MHT source into a standalone HTML file at htmlPath, replacing any
                // earlier copy deleted just above.
                Html2MHTCompiler.mht2html(sourcePath, htmlPath);
            } else if (!sourcePath.contains("/android_asset")) {
                copyAsHtml();
            }
            setupWebView();
        } catch (Exception ignored) {
            ProgressDialogUtil.Instance().dismissDlg();
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Must be called only once loading is done; htmlPath is still null after a load that
        // failed early or came from an asset, so nothing is deleted.
        if (webView != null) {
            webView.destroy();
        }
        // htmlPath is set only by loadDocument and stays null if no load got that far.
        if (htmlPath != null) {
            File f = new File(htmlPath);
            if (f.exists()) {
                deleteRecursively(f);
            }
        }
    }

    /**
     * Deletes files directly and empties directories depth-first before removing them. release
     * passes only the cached HTML file, so the file branch is the one that normally runs. Any
     * exception stops the walk without a message.
     */
    private void deleteRecursively(File parent) {
        try {
            if (parent.isFile()) {
                parent.delete();
                return;
            }
            if (!parent.isDirectory()) {
                return;
            }
            File[] children = parent.listFiles();
            if (children == null || children.length == 1) {
                parent.delete();
            }
            for (File child : children) {
                deleteRecursively(child);
            }
            parent.delete();
        } catch (Exception ignored) {
        }
    }

    /**
     * 按键事件
     *
     * @param keyCode keyCode
     * @param event   event
     * @return 按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page's own history and reaches the parent only when there
        // is nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class ProgressClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Past 30 percent the page is taken as visible, and the dialog is dismissed 200 ms
            // later unless a document conversion is running.
            if (newProgress > 30) {
                if (!dialogDismissed) {
                    dialogDismissed = true;
                    if (!SystemConfig.IS_DOCUMENT_CONVERSION){
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogUtil.Instance().dismissDlg();
                            }
                        }, 200);
                    }

                }
            }
            // In conversion mode the caller's layoutComplete runs once, the first time progress
            // passes 90.
            if (SystemConfig.IS_DOCUMENT_CONVERSION&&newProgress>90&&!conversionDone){
                System.out.println(webView.getHeight()+"__"+webView.getWidth()+"__"+newProgress);
                conversionDone = true;
                openCallback.layoutComplete(65536);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
