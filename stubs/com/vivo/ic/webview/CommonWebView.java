package com.vivo.ic.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the phone maker's web view: the platform web view with JavaScript on and a
 * bridge that the page reaches as window.{@value Bridge#NAME}: callHandler(name, data, id) runs
 * the handler the application registered under that name (addJavaHandler) on the main thread.
 */
public class CommonWebView extends WebView {

    private final Bridge mBridge = new Bridge();

    public CommonWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(mBridge, Bridge.NAME);
    }

    public Bridge getBridge() {
        return mBridge;
    }

    public void addJavaHandler(String name, CallBack callBack) {
        mBridge.register(name, callBack);
    }

    /**
     * Steps back (or forward) by the given number of pages in the view's history: true when it
     * could, false when the history has no such page.
     */
    public boolean goBackToCorrectPage(int steps) {
        if (canGoBackOrForward(steps)) {
            goBackOrForward(steps);
            return true;
        }
        return false;
    }

    /**
     * Hands the result of an activity that a page started on; this view starts none (no file
     * chooser), so there is nothing waiting for it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The handlers a page may call. */
    public class Bridge {

        public static final String NAME = "AppWebClient";

        private final Map<String, CallBack> mHandlers = new ConcurrentHashMap<>();

        void register(String name, CallBack callBack) {
            if (callBack == null) {
                mHandlers.remove(name);
            } else {
                mHandlers.put(name, callBack);
            }
        }

        /** Runs the named handler; false when none is registered under the name. */
        @JavascriptInterface
        public boolean callHandler(String name, String data, String responseId) {
            final CallBack callBack = name == null ? null : mHandlers.get(name);
            if (callBack == null) {
                return false;
            }
            post(() -> callBack.onCallBack(data, responseId));
            return true;
        }
    }
}
