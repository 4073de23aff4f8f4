package com.vivo.ic.webview;

/**
 * Stand-in for the phone maker's web view library handler that a page calls by name through
 * the view's bridge: it gets the page's data and the id the page wants the answer under.
 */
public interface CallBack {
    void onCallBack(String data, String responseId);
}
