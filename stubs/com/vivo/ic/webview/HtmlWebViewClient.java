package com.vivo.ic.webview;

import android.content.Context;
import android.webkit.WebViewClient;

import java.util.HashMap;

/**
 * Stand-in for the phone maker's web view client: the platform client for a CommonWebView and
 * its bridge, asking the application for the account and device values that the maker's pages
 * read (the application answers each).
 */
public abstract class HtmlWebViewClient extends WebViewClient {

    /** A client for the given view and its bridge. */
    public HtmlWebViewClient(Context context, CommonWebView.Bridge bridge, CommonWebView webView) {
    }

    public abstract String getAaid();

    public abstract String getGaid();

    public abstract String getOaid();

    public abstract String getVaid();

    public abstract String getUfsid();

    public abstract String getOpenId();

    public abstract String getUserName();

    public abstract String getImei();

    public abstract String getElapsedtime();

    public abstract String getToken();

    public abstract boolean isLogin();

    public abstract String getValueForCookies(HashMap<String, String> values);
}
